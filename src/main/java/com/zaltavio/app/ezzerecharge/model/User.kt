/*
 * Carries one user's login input and session state, from credentials and OTP or PIN codes to the
 * token, device details and lock status.
 */
package com.zaltavio.app.ezzerecharge.model

class User {
    var username: String? = null
    var password: String? = null
    var otp_code: String? = null
    
    var pin_code: String? = null
    var otp: String? = null
    var isRememberMe: Boolean = false
    var token: String = ""
    var isFirstTime = true
    var accountInfo: AccountInfo? = null
    var device_name: String? = null
    var device_key: String? = null
    var domain: String? = null
    var device_locked: Boolean? = false
    var lockedStatus: HashMap<String, String?> = HashMap<String, String?>()
    var instanceIdSaved: Boolean? = false
}
