/*
 * Wraps the FormChildren fields returned with a form.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class FormData : Serializable {
    var children: FormChildren? = null
}
