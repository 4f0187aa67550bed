/*
 * Shared helpers for resources, date conversion, number formatting and boolean callbacks.
 * toDateTime sets the T-pattern parser to UTC, so the input is read as UTC and printed by the
 * second formatter in the device's default zone with a space separator.
 */
package com.zaltavio.app.ezzerecharge.utils

import android.content.Context
import android.graphics.drawable.Drawable
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

val simpleDateFormatTZ = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
val timeZone = TimeZone.getTimeZone("UTC")

fun getBackground(context: Context?, drawableRes: Int): Drawable? {
    return context?.resources?.getDrawable(drawableRes)
}

fun getColor(context: Context?, colorRes: Int): Int? {
    return context?.resources?.getColor(colorRes)
}

fun String.toDateTime(): String {
    simpleDateFormatTZ.timeZone = timeZone
    return simpleDateFormat.format(simpleDateFormatTZ.parse(this))
}

fun Int?.toDoubleWithPrecision(precision: Int = 5): String {
    return this?.toDouble().applyDecimalFormatting()
}

fun Double?.applyDecimalFormatting() : String {
    // The pattern drops trailing zeros and keeps at most five fraction digits, so 3.1400000 gives
    // 3.14. Null gives an empty string.
    return this?.let { DecimalFormat("###.#####").format(it) } ?: ""
}
fun Boolean?.onTrue(action: (Boolean) -> Unit) {
    if (this == true) {
        action.invoke(this)
    }
}

fun Boolean?.onFalse(action: (Boolean) -> Unit) {
    if (this == false) {
        action.invoke(this)
    }
}

fun Boolean?.onFalse(any: Any, action: (Any) -> Unit) {
    if (this == false) {
        action.invoke(any)
    }
}
