/*
 * Groups one filter object each for email, full name, phone number, status and username.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class Filters : Serializable {
    var email: Email? = null
    var fullName: FullName? = null
    var phoneNumber: PhoneNumber? = null
    var status: Status? = null
    var username: Username? = null
}
