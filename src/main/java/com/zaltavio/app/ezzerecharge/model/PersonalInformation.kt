/*
 * Serializable holder for four nullable strings: name, phone, note and email.
 */
package com.zaltavio.app.ezzerecharge.model

import java.io.Serializable

class PersonalInformation : Serializable {
    var name: String? = null
    var phone: String? = null
    var note: String? = null
    var email: String? = null
}
