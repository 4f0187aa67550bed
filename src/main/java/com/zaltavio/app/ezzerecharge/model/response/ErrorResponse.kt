/*
 * Pairs an error message with a numeric code, both null until set.
 */
package com.zaltavio.app.ezzerecharge.model.response

class ErrorResponse {

    var error: String? = null
    var code: Int? = null
}
