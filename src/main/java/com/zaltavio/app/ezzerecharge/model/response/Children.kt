/*
 * Mirrors a form's fields, each held as a list of untyped values, except rates, which nests a
 * further list of children in RatesChildren.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class Children : Serializable {
    var fullName: ArrayList<Any>? = null
    var phoneNumber: ArrayList<Any>? = null
    var pin: ArrayList<Any>? = null
    var nid: ArrayList<Any>? = null
    var username: ArrayList<Any>? = null
    var email: ArrayList<Any>? = null
    var enabled: ArrayList<Any>? = null
    var creditLimit: ArrayList<Any>? = null
    var overbalanceAllowed: ArrayList<Any>? = null
    var apiAllowed: ArrayList<Any>? = null
    var rates: RatesChildren? = null
}
