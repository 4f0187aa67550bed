/*
 * A no-argument callback that hands its watched number field to the request screen's handleNumber
 * on every invocation.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

internal class NumberTextListener(
    private val text: EditText,
    private val layout: TextInputLayout,
    private val activity: RequestActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.handleNumber(text)
    }

}
