/*
 * Validates the request form when send is clicked. A number type counts as chosen when any
 * RadioButton in otherRadioGroup is checked. Leftover "Required" errors on fields that now hold
 * text are cleared before ValidationUtility checks the amount and number layouts. Inside its
 * callback, a selected service and a checked type lead to building the request object and opening
 * the confirmation dialog.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility

internal class SendRequestClickListener(val activity: RequestActivity) : View.OnClickListener {
    override fun onClick(v: View?) {

        // Starts true and becomes false once any checked RadioButton is found; children of other
        // types are skipped.
        var error: Boolean = true
        // The number-type error is always shown on the group's last child, so its index is taken
        // once up front.
        val lastChildPos = activity.findViewById<RadioGroup>(R.id.otherRadioGroup).childCount - 1

        for (i in (0 until activity.findViewById<RadioGroup>(R.id.otherRadioGroup).childCount).reversed()) {
            val o = activity.findViewById<RadioGroup>(R.id.otherRadioGroup).getChildAt(i)

            if (o is RadioButton) {
                if (o.isChecked) {
                    error = false
                }
            }
        }

        // Only the exact text "Required" is removed; any other error text stays until validation
        // runs.
        if (activity.findViewById<AutoCompleteTextView>(R.id.ed_number).text.isNotEmpty() && activity.findViewById<TextInputLayout>(R.id.number_layout).error == "Required")
            activity.findViewById<TextInputLayout>(R.id.number_layout).error = null

        if (activity.findViewById<EditText>(R.id.ed_amount).text.isNotEmpty() && activity.findViewById<TextInputLayout>(R.id.amount_layout).error == "Required")
            activity.findViewById<TextInputLayout>(R.id.amount_layout).error = null

        ValidationUtility.setErrorIfNotValidated(arrayOf(activity.findViewById<TextInputLayout>(R.id.amount_layout),
            activity.findViewById<TextInputLayout>(R.id.number_layout))) { success ->

            if (activity.isServiceSelected) {
                // With no type checked, the error goes on the last radio button; otherwise that
                // error is cleared before the request is built.
                if (error) {
                    val err = activity.findViewById<RadioGroup>(R.id.otherRadioGroup)
                        .getChildAt(lastChildPos) as RadioButton
                    err.error = "Number Type is required!"
                } else {
                    val err = activity.findViewById<RadioGroup>(R.id.otherRadioGroup)
                        .getChildAt(lastChildPos) as RadioButton
                    err.error = null
                    activity.makeRequestObject()
                    activity.openConfirmationDialog()
                    activity.removeError()
                }
            } else {
                activity.showMessage("Please select a service first")
            }
        }
    }

}
