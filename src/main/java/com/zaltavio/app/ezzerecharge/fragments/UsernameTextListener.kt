/*
 * Stores the typed username on the fragment's reseller. It passes the layout the 5-digit message
 * when the flag is false, or null when it is true.
 */
package com.zaltavio.app.ezzerecharge.fragments

import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.utils.setOrRemoveError

internal class UsernameTextListener(
    private val layout: TextInputLayout,
    private val fragment: AddEditResellerFragment
) : (Boolean, String) -> Unit {
    override fun invoke(valid: Boolean, username: String) {
        fragment.reseller?.username = username
        layout.setOrRemoveError(if (valid) {
            null
        } else {
            "Username must contain 5 digits"
        })
    }
}
