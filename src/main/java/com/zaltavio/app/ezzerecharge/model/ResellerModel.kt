/*
 * Serializable reseller summary whose fields all start as null, with credit_limit held as a Long
 * and level as an Int.
 */
package com.zaltavio.app.ezzerecharge.model

import java.io.Serializable

class ResellerModel : Serializable {
    var id: Int? = null
    var username: String? = null
    var credit_limit: Long? = null
    var enabled: Boolean? = null
    var overbalance_allowed: Boolean? = null
    var api_allowed: Boolean? = null
    var level: Int? = null
}
