/*
 * Serializable reseller details. Eight fields are nullable strings or flags, creditLimit among
 * them as a string. startingBalance is a BigDecimal and rates a nullable list of
 * ServiceRateWithEnabled.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable
import java.math.BigDecimal

class Info : Serializable {
    var fullName: String? = null
    var phoneNumber: String? = null
    var creditLimit: String? = null
    var username: String? = null
    var email: String? = null
    var enabled: Boolean? = null
    var overbalanceAllowed: Boolean? = null
    var canAddReseller: Boolean? = null
    var startingBalance: BigDecimal? = null
    var rates: ArrayList<ServiceRateWithEnabled>? = null
}
