/*
 * Serializable wrapper holding a single nullable integer id.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class Data : Serializable {
    var id: Int? = null
}
