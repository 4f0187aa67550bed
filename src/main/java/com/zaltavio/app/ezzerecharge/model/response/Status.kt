/*
 * Describes a status field by its choices, placeholder text and current value.
 */
package com.zaltavio.app.ezzerecharge.model.response

class Status {
    var choices: List<Choice>? = null
    var placeholder: String? = null
    var value: String? = null

}
