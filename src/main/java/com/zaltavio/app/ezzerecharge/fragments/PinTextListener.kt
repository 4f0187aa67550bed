/*
 * Stores each typed PIN on the fragment's reseller. Outside edit mode it passes the layout the
 * 4-digit message when the flag is false, or null when it is true. In edit mode the layout is not
 * touched.
 */
package com.zaltavio.app.ezzerecharge.fragments

import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.utils.setOrRemoveError

internal class PinTextListener(
    private val layout: TextInputLayout,
    private val fragment: AddEditResellerFragment
) : (Boolean, String) -> Unit {
    override fun invoke(valid: Boolean, pin: String) {
        fragment.reseller?.pin = pin

        if (fragment.inEditMode.not()) {
            layout.setOrRemoveError(
                if (valid) {
                    null
                } else {
                    "pin must contain 4 digits"
                }
            )
        }
    }
}
