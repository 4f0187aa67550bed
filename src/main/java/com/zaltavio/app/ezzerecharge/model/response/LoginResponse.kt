/*
 * Reply of the login, PIN and device calls: token fields plus a device_locked flag.
 */
package com.zaltavio.app.ezzerecharge.model.response

class LoginResponse {
    var token: String? = null
    var otp_token: String? = null
    var device_key: String? = null
    var device_locked: Boolean? = null
}
