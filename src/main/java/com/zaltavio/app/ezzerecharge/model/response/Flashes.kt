/*
 * Holds success flash messages in a list that stays null until set.
 */
package com.zaltavio.app.ezzerecharge.model.response

class Flashes {
    var success: ArrayList<String>? = null
}
