/*
 * Success flag that defaults to false, with form and flashes left untyped.
 */
package com.zaltavio.app.ezzerecharge.model.response

class FlexiRequestResponse {
    var success = false
    var form: Any? = null
    var flashes: Any? = null
}
