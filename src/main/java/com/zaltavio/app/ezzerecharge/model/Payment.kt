/*
 * Payment body with a nullable amount, note, pin and integer type.
 */
package com.zaltavio.app.ezzerecharge.model

class Payment {
    var amount: Int? = null
    var note: String? = null
    var pin: String? = null
    var type: Int? = null
}
