/*
 * Collects the user's PIN and starts the inherited authentication chain. A launch carrying the
 * ParentActivity.CallerKey extra first logs in with stored credentials through
 * attemptLoginInBackground. Any other launch sends the PIN straight to
 * secondCallForAuthentication. The continue button and the keyboard's Done action both lead into
 * makeAppropriateCall, which validates the PIN before any request starts.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.qreader.ParentActivity

import kotlinx.android.synthetic.main.activity_pin.*

class PinActivity : PinBaseActivity() {

    // True only when the launching intent carries ParentActivity.CallerKey; it picks which
    // authentication call makeAppropriateCall starts.
    private var splashCall: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)
        // setChildView reads pin_continue.rootView, so it must run after setContentView has
        // inflated the layout.
        setChildView()
        intentData()
        clickListeners()
    }

    private fun intentData() {
        splashCall = intent.hasExtra(ParentActivity.CallerKey)
        // Appends a space and the stored username to the label text that the layout already
        // supplies.
        username.text = StringBuilder().append(username.text).append(" ").append(user.username).toString()
    }

    private fun clickListeners() {
        pin_continue.setOnClickListener {
            makeAppropriateCall()
        }
        // Returning true consumes the Done action; any other IME action returns false and keeps
        // its default handling.
        pin_code.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                makeAppropriateCall()
                true
            } else false
        }
        pin_logout.setOnClickListener {
            clearCacheAndLogout()
            // Finishing after opening the login screen keeps this screen out of the back stack
            // once the cache is cleared.
            openActivity(LoginActivity::class.java)
            finish()
        }
    }

    // Nothing happens unless validation passes; the keyboard is hidden before progress is shown,
    // so the progress view is not covered.
    private fun makeAppropriateCall() {
        if (validateData()) {
            val mgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.hideSoftInputFromWindow(pin_code.windowToken, 0)
            showProgress()
            if (!splashCall) {
                secondCallForAuthentication()
            } else {
                attemptLoginInBackground()
            }
        }
    }

    // The first check fails with no message from this method; only a PIN that is non-empty but
    // fails isValidPinCode shows pin_code_error here.
    private fun validateData(): Boolean {
        if (!ValidationUtility.edittextValidator(pin_code)) {
            return false
        }

        if (!ValidationUtility.isValidPinCode(pin_code)) {
            showMessage(getString(R.string.pin_code_error))
            return false
        }
        return true
    }
}
