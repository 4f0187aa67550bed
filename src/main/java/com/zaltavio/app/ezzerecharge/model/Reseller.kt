/*
 * Holds one reseller's account details, limits and per-service rates as a Serializable object. It
 * can be built empty and filled field by field, or filled in one call through the full
 * constructor.
 */
package com.zaltavio.app.ezzerecharge.model

import com.zaltavio.app.ezzerecharge.model.response.ServiceRateWithEnabled
import java.io.Serializable
import java.math.BigDecimal

class Reseller : Serializable {

    var pin: String? = null
    var plainPassword: String? = null
    var fullName: String? = null
    var username: String? = null
    var phoneNumber: String? = null
    /**
     * Kept as text, so a new reseller starts with the string 0.00 rather than a number.
     */
    var creditLimit: String? = "0.00"
    var email: String? = null
    var overbalanceAllowed: Boolean = true
    var serviceRates: ArrayList<ServiceRateWithEnabled> = ArrayList()
    var rates: ArrayList<HashMap<String, Boolean>> = ArrayList()
    var serviceRatesSelection = HashMap<String, HashMap<String, Boolean>>()
    var enabled: Boolean? = true
    var id: Int? = null
    var canAddReseller : Boolean = true
    var startingBalance: BigDecimal? = BigDecimal.ZERO

    /**
     * Sets every field except pin, plainPassword, rates and serviceRatesSelection, which keep
     * their defaults. The rates argument goes into serviceRates, not into the rates field.
     */
    constructor(fullName: String?,phoneNumber: String?, creditLimit: String?, username: String?, overbalanceAllowed: Boolean, canAddReseller: Boolean, email: String?, enabled: Boolean?, id : Int?, rates: ArrayList<ServiceRateWithEnabled>, startingBalance: BigDecimal? ) {
        this.fullName = fullName
        this.username = username
        this.phoneNumber = phoneNumber
        this.creditLimit = creditLimit
        this.email = email
        this.enabled = enabled
        this.id = id
        this.serviceRates = rates
        this.overbalanceAllowed = overbalanceAllowed
        this.canAddReseller = canAddReseller
        this.startingBalance = startingBalance
    }

    constructor() {

    }

    /**
     * Being inner, each instance holds a reference to its enclosing Reseller.
     */
    inner class ServiceRates : Serializable {
        var enabled: Boolean? = null

    }
}
