/*
 * Lists form fields as untyped values, so each can hold whatever structure the response gives.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class FormChildren : Serializable {
    var fullName: Any? = null
    var plainPassword: Any? = null
    var pin: Any? = null
    var nid: Any? = null
    var username: Any? = null
    var email: Any? = null
    var phoneNumber: Any? = null
}
