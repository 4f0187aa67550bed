/*
 * A no-argument callback that makes the request screen rerun its amount validation on every
 * invocation.
 */
package com.zaltavio.app.ezzerecharge.screen

import com.google.android.material.textfield.TextInputLayout

internal class AmountTextListener(
    private val layout: TextInputLayout,
    private val activity: RequestActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.checkForAmountValidation()
    }

}
