/*
 * Signs a user in. It fills the form from the stored user, and on the button or the keyboard Done
 * action it checks permission and input, then sends a login request. A successful body saves the
 * username, password, OTP token and remember flag into user, persists them, and opens PinActivity
 * while finishing this screen. Error bodies, null responses and network failures hide the progress
 * indicator and report a message. When permission is requested, onRequestPermissionsResult retries
 * the same button path.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.body.LoginBody
import com.zaltavio.app.ezzerecharge.model.response.LoginResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.qreader.ParentActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : ParentActivity() {

    var contextOfApplication: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        contextOfApplication = applicationContext

        setChildView()
        setListeners()

        // Pre-fills the form from the stored user, so a remembered login shows again.
        loadCurrentDataIfAny()
    }

    private fun loadCurrentDataIfAny() {
        findViewById<EditText>(R.id.ed_email).setText(user.username)
        findViewById<EditText>(R.id.ed_password).setText(user.password)
        findViewById<CheckBox>(R.id.remember).isChecked = user.isRememberMe
    }

    private fun setListeners() {

        findViewById<Button>(R.id.login_continue).setOnClickListener { buttonAction() }

        findViewById<EditText>(R.id.ed_password).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                buttonAction()
                // Returning true consumes Done. Other actions return false and keep their default
                // handling.
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun buttonAction() {
        // Because of short-circuit order, input is validated only after permissionGranted returns
        // true.
        if (permissionGranted() && validateData()) {
            attemptLogin()
        }

    }

    private fun attemptLogin() {
        showProgress()
        val call = RestClient.getRestAdapter(null).loginUser(makeLoginObject())
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                if (response != null) {
                    // Retrofit gives a body only for successful responses. Otherwise the error
                    // body is handled in the run branch.
                    response.body()?.apply {
                        // The fields are read again when the reply arrives, so any edits made
                        // during the request are what get stored.
                        user.username = findViewById<EditText>(R.id.ed_email).text.toString()
                        user.password = findViewById<EditText>(R.id.ed_password).text.toString()
                        user.otp_code = otp_token
                        user.isRememberMe = findViewById<CheckBox>(R.id.remember).isChecked
                        // Persisting happens before the screen is left, so the new credentials and
                        // OTP token are stored even though this activity finishes.
                        saveUserInSharedPreference()
                        hideProgress()
                        openActivityWithFinish(PinActivity::class.java)

                    } ?: run {

                        hideProgress()
                        handleErrorBody(response.errorBody())
                    }

                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }

            override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                hideProgress()
                onFailureResponse(t!!)
            }
        })
    }

    private fun makeLoginObject(): LoginBody {
        val loginBody = LoginBody()
        loginBody.username = findViewById<EditText>(R.id.ed_email).text.toString()
        loginBody.password = findViewById<EditText>(R.id.ed_password).text.toString()
        // The device key is looked up locally by the typed username.
        loginBody.device_key = getDeviceKeyFromLocal(findViewById<EditText>(R.id.ed_email).text.toString())
        return loginBody
    }

    private fun validateData(): Boolean {
        // Checks run in order: fields present, then username, then password. The first failure
        // stops validation, and only the last two show a message here.
        if (!ValidationUtility.edittextValidator(
                *arrayOf(
                    findViewById<EditText>(R.id.ed_email),
                    findViewById<EditText>(R.id.ed_password)
                )
            )
        ) {
            return false
        }

        // Validate username
        if (!ValidationUtility.isValidUsername(findViewById<EditText>(R.id.ed_email))) {
            showMessage(getString(R.string.invalid_username))
            return false
        }

        // Validate password
        if (!ValidationUtility.isValidPassword(findViewById<EditText>(R.id.ed_password))) {
            showMessage(getString(R.string.invalid_password))
            return false
        }
        return true
    }

    override fun setChildView() {
        setChildView(findViewById<EditText>(R.id.ed_email).rootView)
    }

    /**
     * Android System Based Calls and Events
     */

    // Retries the login once the requested permission is granted
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 999 with a first result of PERMISSION_GRANTED retries the login. Any
        // other code or a denial shows the toast.
        if (requestCode == 999 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            buttonAction()
        } else {
            Toast.makeText(this, "You have to grant permission to proceed.", Toast.LENGTH_LONG).show()
        }
    }
}
