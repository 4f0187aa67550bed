/*
 * Runs the network side of PIN sign-in as a chain of Retrofit callbacks. attemptLoginInBackground
 * sends the stored username and password and keeps the returned otp_token.
 * secondCallForAuthentication then verifies the PIN and keeps the session token. getAccountStatus
 * either opens the dashboard or registers the device with postAccountStatus, which stores the
 * device key before opening the dashboard. Each step writes into the inherited user object and
 * persists it with saveUserInSharedPreference, because the next request is built from those stored
 * fields.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.content.Context
import android.view.inputmethod.InputMethodManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.DeviceInfo
import com.zaltavio.app.ezzerecharge.model.User
import com.zaltavio.app.ezzerecharge.model.body.LoginBody
import com.zaltavio.app.ezzerecharge.model.response.ErrorResponse
import com.zaltavio.app.ezzerecharge.model.response.LoginResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.qreader.ParentActivity

import kotlinx.android.synthetic.main.activity_pin.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class PinBaseActivity : ParentActivity() {

    override fun setChildView() {
        // Hands over the root view of the inflated PIN layout, so it works only after
        // setContentView has run.
        setChildView(pin_continue.rootView)
    }

    private fun postAccountStatus() {
        showProgress()
        // Uses the authenticated adapter with user.token, which secondCallForAuthentication set
        // before this point in the chain.
        RestClient.getRestAuthenticatedAdapter(user.token).lockAccount(makeLockObject()).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                hideProgress()
                t.let { onFailureResponse(it) }
            }

            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                if (response != null) {
                    hideProgress()
                    response.body()?.let {
                        saveDeviceKeyForUser(it)
                    } ?: handleErrorBody(response.errorBody()!!)
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    /**
     * Records the server's lock state and maps the current username to its device key in
     * lockedStatus, for example lockedStatus["alice"] = "k1". The map is persisted before the
     * dashboard opens, so getDeviceKeyFromLocal can supply the key on later logins.
     */
    private fun saveDeviceKeyForUser(loginResponse: LoginResponse) {
        user.device_locked = loginResponse.device_locked
        user.device_key = loginResponse.device_key
        user.lockedStatus[user.username!!] = loginResponse.device_key
        saveUserInSharedPreference()
        openActivityWithFinish(DashBoardActivity::class.java)
    }

    private fun getAccountStatus() {
        showProgress()
        RestClient.getRestAuthenticatedAdapter(user.token).getStatus().enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                hideProgress()
                t.let { onFailureResponse(it) }
            }

            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                if (response != null) {
                    hideProgress()
                    response.body()?.let {
                        // A null device_key means this account has no registered device yet, so
                        // the chain goes on to lock the account to this device.
                        if (it.device_key == null) {
                            postAccountStatus()
                        } else {
                            openActivityWithFinish(DashBoardActivity::class.java)
                        }
                    } ?: run {
                        // When there is no body, only a 403 still opens the dashboard; any other
                        // code leaves the screen as it is with progress hidden.
                        if (response.code() == 403) {
                            openActivityWithFinish(DashBoardActivity::class.java)
                        }
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }

        })
    }

    /**
     * The lock request carries only device_name, built as model + " - " + IMEI. The same name is
     * also stored on the user and persisted.
     */
    private fun makeLockObject(): User {
        val lockObj = User()
        lockObj.device_name = StringBuilder().append(DeviceInfo.getModel()).append(" - ").append(DeviceInfo.getIMEI(this)).toString()
        user.device_name = lockObj.device_name
        saveUserInSharedPreference()
        return lockObj
    }

    /**
     * Combines the username, the otp_code kept by attemptLoginInBackground, the locally stored
     * device key and the typed PIN. The PIN is also saved on the user.
     */
    private fun makeLoginObject(): LoginBody {
        val loginObj = LoginBody()
        loginObj.username = user.username
        loginObj.otp_token = user.otp_code
        loginObj.device_key = getDeviceKeyFromLocal(user.username!!)
        loginObj.code = pin_code.text.toString()
        user.pin_code = loginObj.code
        saveUserInSharedPreference()
        return loginObj
    }

    /**
     * Builds a password login from the credentials persisted on the user, with the device key
     * stored for that username.
     */
    private fun makeLoginFromSharePreference(): LoginBody {
        val loginObj = LoginBody()
        loginObj.username = user.username
        loginObj.password = user.password
        loginObj.device_key = getDeviceKeyFromLocal(user.username!!)
        return loginObj
    }

    /**
     * Uses the unauthenticated adapter because no session token exists yet. Callers show progress
     * first; this method does not.
     */
    protected fun secondCallForAuthentication() {

        RestClient.getRestAdapter(null).verifyPin(makeLoginObject()).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                hideProgress()
                t.let { onFailureResponse(it) }
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>?) {
                if (response != null) {
                    if (response.body() != null) {
                        // The token must be saved before getAccountStatus runs, because that call
                        // builds its authenticated adapter from user.token.
                        user.token = response.body()!!.token!!
                        saveUserInSharedPreference()
                        getAccountStatus()
                    } else {
                        handleError(response.errorBody()!!)
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    private fun isDeviceLock() {
        if (user.lockedStatus[user.username!!] != null) {
            openActivityWithFinish(DashBoardActivity::class.java)
        } else {
            postAccountStatus()
        }
    }

    /**
     * Parses the error body as ErrorResponse. An error of "Token expired" or "Invalid token" with
     * code 400 restarts the login chain when remember-me is set; otherwise it sends the user to
     * the login screen. For example, {"error":"Invalid token","code":400} with remember-me on
     * calls attemptLoginInBackground, while the same error with code 401 falls through and is
     * shown as a message.
     */
    private fun handleError(errorBody: ResponseBody) {
        val gson = Gson()
        val type = object : TypeToken<ErrorResponse>() {

        }.type
        // errorBody.string() consumes the OkHttp body, so it can be read only once here.
        val errorResponse: ErrorResponse? = gson.fromJson(errorBody.string(), type)
        if (errorResponse?.error == "Token expired" || errorResponse?.error == "Invalid token") {
            if (errorResponse?.code != null && errorResponse!!.code == 400) {
                if (user.isRememberMe) {
                    attemptLoginInBackground()
                } else {
                    hideProgress()
                    openActivityWithFinish(LoginActivity::class.java)
                    showMessage("Your session has been expired.")
                    finish()
                }
                // Returning here stops the generic message and keyboard handling below from also
                // running after a session redirect.
                return
            }
        }
        showMessage(errorResponse!!.error!!)
        hideProgress()
        // After an error, focus returns to the PIN field and the keyboard is forced open so the
        // user can retype at once.
        pin_code.requestFocus()
        val mgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

    }

    /**
     * A successful login stores the returned otp_token and moves on to PIN verification, so the
     * whole chain continues from here.
     */
    protected fun attemptLoginInBackground() {
        RestClient.getRestAdapter(null).loginUser(makeLoginFromSharePreference()).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                hideProgress()
                t.let { onFailureResponse(it) }
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>?) {
                if (response != null) {
                    response.body()?.let {
                        user.otp_code = it.otp_token
                        saveUserInSharedPreference()
                        secondCallForAuthentication()
                    } ?: run {
                        hideProgress()
                        // On a 403 the stored password and the remember-me flag are cleared and
                        // persisted before the screen finishes, so later launches do not retry
                        // those credentials. The error body is then passed to handleErrorBody in
                        // every no-body case.
                        if (response.code() == 403) {
                            openActivity(LoginActivity::class.java)
                            user.password = ""
                            user.isRememberMe = false
                            saveUserInSharedPreference()
                            finish()
                        }
                        handleErrorBody(response.errorBody()!!)
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }


}
