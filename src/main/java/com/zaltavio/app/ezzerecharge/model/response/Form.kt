/*
 * Wraps the Children field set that describes a form.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class Form : Serializable {
    var children: Children? = null
}
