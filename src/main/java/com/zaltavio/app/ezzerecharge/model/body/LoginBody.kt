/*
 * Body for the login, PIN and OTP calls; all five fields start null.
 */
package com.zaltavio.app.ezzerecharge.model.body

class LoginBody {
    var username: String? = null
    var password: String? = null
    var device_key: String? = null
    var otp_token: String? = null
    var code: String? = null
}
