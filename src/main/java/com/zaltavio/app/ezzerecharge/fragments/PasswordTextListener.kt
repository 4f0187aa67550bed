/*
 * A function object called with a validity flag and the typed password. It always stores the
 * password on the fragment's reseller before checking anything. A false flag gives the length
 * message. A true flag still gives the mix message unless ValidationUtility.validRegex accepts the
 * password. Only when both pass does setOrRemoveError get null.
 */
package com.zaltavio.app.ezzerecharge.fragments

import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.utils.setOrRemoveError

internal class PasswordTextListener(
    private val layout: TextInputLayout,
    private val fragment: AddEditResellerFragment
) : (Boolean, String) -> Unit {
    override fun invoke(valid: Boolean, password: String) {
        fragment.reseller?.plainPassword = password
        layout.setOrRemoveError(
            if (valid) {
                if (ValidationUtility.validRegex(password)) {
                    null
                } else {
                    "Password must contain mix of capital letters, small letters, numbers and symbols."
                }
            } else {
                "password must contain 8 digits"
            }
        )
    }
}
