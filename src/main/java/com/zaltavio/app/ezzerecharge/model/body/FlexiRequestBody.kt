/*
 * Serializable body for flexiRequest: amount is sent as a string, pinRequired starts false and pin
 * null.
 */
package com.zaltavio.app.ezzerecharge.model.body

import java.io.Serializable

class FlexiRequestBody : Serializable {
    var service: String? = null
    var mobileNumber: String? = null
    var amount: String? = null
    var numberType: String? = null
    var pinRequired = false
    var pin: String? = null
}
