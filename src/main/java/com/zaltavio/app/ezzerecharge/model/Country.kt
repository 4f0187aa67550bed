/*
 * Serializable country with a nullable id, an empty default name and an is_default flag.
 */
package com.zaltavio.app.ezzerecharge.model

import java.io.Serializable

class Country : Serializable {
    var id: Int? = null
    var name: String = ""
    var is_default = false
}
