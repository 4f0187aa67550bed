/*
 * Result of creating a reseller: success flag, returned data, flash messages and per-field form
 * feedback.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class CreateResellerResponse : Serializable {
    var success: Boolean? = null
    var data: Data? = null
    var flashes: Flashes? = null
    var form: FormData? = null

}
