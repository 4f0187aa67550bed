/*
 * Serializable wrapper holding a single nullable string id.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class Services : Serializable {
    var id: String? = null
}
