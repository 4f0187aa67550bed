/*
 * Serializable record of three nullable strings: id, name and value.
 */
package com.zaltavio.app.ezzerecharge.model

import java.io.Serializable

class NumberType : Serializable {
    var id: String? = null
    var name: String? = null
    var value: String? = null
}
