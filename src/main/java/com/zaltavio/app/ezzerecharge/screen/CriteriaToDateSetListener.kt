/*
 * Copies a picked date into the Calendar given at construction and shows it in createdToTextView
 * as dd.MM.yyyy.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CriteriaToDateSetListener(private val cal: Calendar, private val createdToTextView: TextView) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Any caller that shares cal sees the new date, and the time-of-day fields in cal are left
        // as they were.
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        // Locale.US keeps the digits Western whatever the device locale is.
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.US)

        createdToTextView.text = sdf.format(cal.time)
    }
}
