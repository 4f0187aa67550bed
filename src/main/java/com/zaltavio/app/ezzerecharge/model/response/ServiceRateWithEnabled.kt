/*
 * Links a service to an enabled flag that defaults to true.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class ServiceRateWithEnabled : Serializable {
    var service: Services? = null
    var enabled: Boolean = true
}
