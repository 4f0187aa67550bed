/*
 * Reply of changePassword and changePin: a nullable success flag and a message.
 */
package com.zaltavio.app.ezzerecharge.model.response

class ChangePasswordResponse {
    var success: Boolean? = null
    var message: String = ""
}
