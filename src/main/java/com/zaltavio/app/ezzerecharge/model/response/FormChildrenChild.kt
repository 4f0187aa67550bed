/*
 * Holds one field's error messages in a list that starts empty.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class FormChildrenChild : Serializable {
    var errors: ArrayList<String> = ArrayList()
}
