/*
 * Bundles the result of looking up one reseller: success flag, form, info data, flash messages and
 * rate list.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class GetResellerResponse : Serializable {
    var success: Boolean? = null
    var form: Form? = null
    var data: Info? = null
    var flashes: Flashes? = null
    var rates: ArrayList<Rates>? = null
}
