/*
 * Sets TextView text with fallbacks for null, empty or the literal string "null", and capitalizes
 * the first letter of whatever is shown.
 */
package com.zaltavio.app.ezzerecharge.utils

import android.widget.EditText
import android.widget.TextView

fun TextView.applyText(textString: String?, defaultText: String = "Not found") {

    this.text = if (textString == null || textString.isEmpty() || textString == "null") defaultText.capitalize() else textString.capitalize()
}

/**
 * handle is put before the value. For missing text only handle and a space are shown, so handle
 * "id: " with null text shows "Id:  ".
 */
fun TextView.hideIfemptyText(textString: String?, handle: String = "") {

    this.text = if (textString == null || textString.isEmpty() || textString == "null") (handle+" ").capitalize() else (handle+textString).capitalize() // " " space manually added
}

/**
 * Text longer than 24 characters is cut to its first 24 plus three dots, so a 30-character value
 * shows as 27 characters.
 */
fun TextView.hideIfemptyTextDesc(textString: String?, handle: String = "") {
    // if the length is greater than 24 then substring else whole string
    val s = if (textString != null && textString.isNotEmpty()) if (textString.length > 24) textString.substring(0, 24) + "..." else textString else ""


    this.text = if (textString == null || textString.isEmpty() || textString == "null") " ".capitalize() else s.capitalize() // " " space manually added
}

fun TextView.textColor(color: Int) {
    this.setTextColor(context.resources.getColor(color))
}

fun EditText.applyText(textString: String?) {
    this.setText(textString)
}
