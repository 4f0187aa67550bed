/*
 * Serializable payment history entry with nullable amounts; the nested User keeps only a username.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class PaymentHistory : Serializable {
    var user: User? = null
    var amount: Double? = null
    var balance: Double? = null
    var type: Int? = null
    var note: String? = null
    var updated_on: String? = null

    class User : Serializable {
        var username: String? = null
    }
}
