package com.zaltavio.app.ezzerecharge.screen

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.jvm.internal.Ref

class CriteriaToDateSetListener(private val cal: Ref.ObjectRef<Calendar>, private val createdToTextView: TextView) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        cal.element.set(Calendar.YEAR, year)
        cal.element.set(Calendar.MONTH, month)
        cal.element.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.US)

        createdToTextView.text = sdf.format(cal.element.time)
    }
}
