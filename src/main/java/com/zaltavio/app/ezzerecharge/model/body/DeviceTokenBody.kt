/*
 * Body and reply type of saveDeviceToken: nullable token and uniqueId strings.
 */
package com.zaltavio.app.ezzerecharge.model.body

class DeviceTokenBody {
    var token: String? = null
    var uniqueId: String? = null
}
