/*
 * Holds a form's rate entries as a list of untyped values.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class RatesChildren : Serializable {
    var children: ArrayList<Any>? = null
}
