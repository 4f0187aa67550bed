/*
 * Wraps Android view listeners in Kotlin lambdas and adds shortcuts for visibility, error text and
 * the keyboard. The text watchers act only in onTextChanged, and their other callbacks are empty.
 * The keyboard and activity helpers need the host activity to be a ParentActivity, and
 * hideKeyboard hands the work to it.
 */
package com.zaltavio.app.ezzerecharge.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.qreader.ParentActivity

fun CheckBox.onCheckListener(checked: (Boolean) -> Unit) {
    this.setOnCheckedChangeListener { _, isChecked ->
        checked.invoke(isChecked)
    }
}

/**
 * With isLength true, the text length is compared to minLength. Otherwise the text is parsed as an
 * integer, so text 42 with minLength 10 reports true. A null sequence or an unparsable number
 * becomes -1, which still passes the default minLength of -1.
 */
fun EditText.onTextChangeListener(minLength: Int = -1, isLength : Boolean = true, listener: (Boolean, String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {

        }

        override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            try {
                var length: Int = if (isLength) {
                    sequence?.length
                }else {
                    sequence?.toString()?.toIntOrNull()
                } ?: -1
                listener.invoke(length >= minLength, sequence.toString())
            }catch (e:Exception){

            }
        }

    })
}

fun EditText.onTextChangeListener(listener: () -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {

        }

        override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            listener.invoke()
        }

    })
}

fun RadioGroup.onCheckChangeListener(listener: (String) -> Unit) {
    // Finds the checked button by its id and reports that button's label. The cast assumes the
    // checked id belongs to a RadioButton.
    this.setOnCheckedChangeListener { radioGroup, checkedId ->
        listener.invoke((radioGroup.findViewById(checkedId) as RadioButton).text.toString())
    }
}

fun TextInputEditText.setOrRemoveError(errorString: String?) {
    this.error = errorString
}

fun EditText.setOrRemoveError(errorString: String?) {
    this.error = errorString
}

fun TextInputLayout.setOrRemoveError(errorString: String?) {
    this.error = errorString
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE


fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Unlike hide, false uses INVISIBLE, so the view keeps its layout space.
 */
fun View.visibility(show: Boolean) {
    visibility = if(show) View.VISIBLE else View.INVISIBLE
}


fun View.hideKeyboard(activity: ParentActivity): InputMethodManager {
   return activity.hideKeyboard(this)
}

/**
 * The cast fails if the fragment is detached or its activity is not a ParentActivity.
 */
fun Fragment.getActualActivity(): ParentActivity {
    return activity as ParentActivity
}
