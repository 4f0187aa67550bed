/*
 * Gives subclass screens shared setup: onCreate loads the stored user from preferences and, while
 * the device token is not yet saved, fetches the Firebase instance token and posts it with a
 * readable device name, then marks and persists the user on success. Network callbacks feed
 * hideProgress, onFailureResponse and handleErrorBody, which turn failures into Toast messages or,
 * for expired sessions, send the user to a login or PIN screen. Message helpers read the view
 * property, backed by childView, which subclasses set. It also wraps navigation, progress dialogs,
 * transition animations, system-UI hiding and keyboard hiding.
 */
package com.zaltavio.app.qreader

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.ProgressLoader
import com.zaltavio.app.ezzerecharge.extras.SharedPreferences
import com.zaltavio.app.ezzerecharge.model.User
import com.zaltavio.app.ezzerecharge.model.body.DeviceTokenBody
import com.zaltavio.app.ezzerecharge.model.response.ErrorResponse
import com.zaltavio.app.ezzerecharge.model.response.FlexiRequestResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.screen.LoginActivity
import com.zaltavio.app.ezzerecharge.screen.PinActivity
import com.zaltavio.app.ezzerecharge.screen.RequestActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

abstract class ParentActivity : AppCompatActivity() {
    /**
     * The no-argument Handler binds to the looper of the constructing thread, the main thread for
     * an activity, so the hide runnables run on the UI thread.
     */
    private val mHideHandler = Handler()
    private val TAG = "FragmentActivity"
    /**
     * Second hiding step: applies immersive sticky flags to fullscreenContent, so a subclass must
     * assign that lateinit view before any hide is scheduled, or accessing it throws.
     */
    private val mHidePart2Runnable = Runnable {
        fullscreenContent.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
    private val mHideRunnable = Runnable { hide() }
    /**
     * Chooses the slide direction in onPause; subclasses set it to false to get the reverse slide.
     */
    protected var forwardTransition = true
    protected lateinit var fullscreenContent: View
    abstract fun setChildView()

    /**
     * The childView property's JVM setter is also named setChildView(View), so this method needs
     * another JVM name to avoid a signature clash.
     */
    @JvmName("showChildView")
    fun setChildView(view: View) {
        childView = view
    }

    protected var childView: View? = null
    private var progressLoader: ProgressLoader? = null
    lateinit var user: User
    protected lateinit var sharedPreference: SharedPreferences

    /**
     * sharedPreference must be set before user is read, and subclasses must call super.onCreate
     * before touching either lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreference = SharedPreferences(this)
        user = sharedPreference.user
        // Registration runs only when the saved flag compares equal to false, so once a save
        // succeeds later launches skip it.
        if (user.instanceIdSaved == false) {
            subscribe()
        }
    }

    private fun subscribe() {
        val instanceId = FirebaseInstanceId.getInstance()
        // The listener is activity-scoped, so it is dropped when this activity stops; only success
        // is handled, and any other outcome leaves the flag unset so the next onCreate tries
        // again.
        instanceId.getInstanceId()
            .addOnSuccessListener(this, OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                val newToken = instanceIdResult.token
                updateToken(newToken)
            })
    }

    open fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The match is case-sensitive: manufacturer "Google" with model "Pixel 5" gives "Google
        // Pixel 5", while "HTC" with "HTC One" gives "HTC One" without repeating the brand.
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    /**
     * Upper-cases the first letter after each whitespace and leaves other characters unchanged;
     * non-letters do not consume the flag, so "1plus one" becomes "1Plus One".
     */
    fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true
        val phrase = StringBuilder()
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }
        return phrase.toString()
    }


    fun updateToken(newToken: String) {
        // For example "Samsung SM-G950F_" followed by the token.
        val uniqueId = getDeviceName() + "_" + newToken
        val body = DeviceTokenBody()
        body.token = newToken
        body.uniqueId = uniqueId
        val restApi = RestClient.getRestAdapter("device-api.example")
        restApi.saveDeviceToken(body).enqueue(object : Callback<DeviceTokenBody> {
            override fun onResponse(
                call: Call<DeviceTokenBody>?,
                response: Response<DeviceTokenBody>?
            ) {
                hideProgress()
                // A success without a body leaves instanceIdSaved unchanged, so registration is
                // retried on a later launch.
                if (response!!.isSuccessful && response.body() != null) {
                    user.instanceIdSaved = true
                    saveUserInSharedPreference()
                }

            }

            override fun onFailure(call: Call<DeviceTokenBody>?, t: Throwable?) {
                hideProgress()
                // Routes the throwable to onFailureResponse, which picks a connectivity or generic
                // message.
                onFailureResponse(t!!)
            }
        })
    }

    private fun hide() {
        val actionBar = supportActionBar
        actionBar?.hide()
        // The action bar hides at once; the system-UI flags follow after UI_ANIMATION_DELAY,
        // posted rather than applied inline.
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    protected fun delayedHide(delayMillis: Int) {
        // Removing any pending hide first means repeated calls restart the delay instead of
        // stacking several hides.
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    override fun onPause() {
        // Called while the activity is leaving, so this animation applies to the switch that
        // caused the pause.
        if (forwardTransition) {
            overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity)
        } else {
            overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity)
        }
        super.onPause()
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    /**
     * The view argument is ignored; the message always appears as a long Toast.
     */
    fun showMessage(view: View, message: String) {
        showSnackBarFromTop(message)
    }

    /**
     * With a view set the message shows as a long Toast, otherwise as a short one, so only the
     * duration differs.
     */
    fun showMessage(message: String) {
        val view = view
        if (view != null) {
            showMessage(view, message)
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }

    }

    val view: View?
        get() = childView


    fun onFailureResponse(throwable: Throwable) {


        val view = view
        // When childView is null this method shows nothing at all.
        if (view != null) {

            val message: String
            if (throwable is IOException) {
                message = this.getString(R.string.internet_connectivity)
                showMessage(view, message)
            } else {
                message = this.getString(R.string.some_thing_went_wrong)
                showMessage(view, message)
            }

        }
    }

    fun openActivity(intent: Intent) {
        startActivity(intent)

    }

    fun openActivity(activity: Class<*>) {
        val intent = Intent(this, activity)
        startActivity(intent)

    }

    fun openActivityWithFinish(activity: Class<*>) {
        val intent = Intent(this, activity)
        startActivity(intent)
        // Finishing after the start removes this activity from the back stack.
        finish()
    }

    fun openActivityWithFinish(intent: Intent) {

        startActivity(intent)
        finish()
    }

    fun openActivity(activity: Class<*>, bundle: Bundle) {
        val intent = Intent(this, activity)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    fun openActivityForResults(activity: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(this, activity)
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    fun openActivityForResults(intent: Intent, requestCode: Int) {

        startActivityForResult(intent, requestCode)
    }

    fun openActivityForResults(activity: Class<*>, requestCode: Int) {

        val intent = Intent(this, activity)
        startActivityForResult(intent, requestCode)
    }
    fun showProgress() {
        try {
            // One ProgressLoader is created lazily and reused for later shows.
            if (progressLoader == null) {
                progressLoader = ProgressLoader()
            }

            progressLoader!!.show(supportFragmentManager, TAG)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "showProgress:" + e.message)
        }

    }

    fun hideProgress() {
        if (progressLoader != null)
            try {
                // dismissAllowingStateLoss lets the dismiss go through even after the state has
                // been saved.
                progressLoader!!.dismissAllowingStateLoss()
            } catch (e: Exception) {
                Log.e(TAG, "hideProgress:" + e.message)
            }

    }

    fun saveUserInSharedPreference() {
        sharedPreference.saveUser(user)

    }

    fun handleErrorBody(errorBody: ResponseBody?) {
        try {
            val gson = Gson()
            val type = object : TypeToken<ErrorResponse>() {

            }.type
            // string() reads and closes the body, so each error body can be parsed only once; a
            // null or empty body parses to null.
            val errorResponse = gson.fromJson<ErrorResponse>(errorBody?.string(), type)
            if (errorResponse?.error == "Token expired" || errorResponse?.error == "Invalid token") {
                val code = if (errorResponse != null) errorResponse.code else null
                // Only an expired or invalid token reported with code 400 ends the session;
                // remembered users go to the PIN screen, others to login, and this activity
                // finishes.
                if (code != null && code == 400) {
                    if (!user.isRememberMe) {
                        openActivity(LoginActivity::class.java)
                        showMessage("Your session has been expired.")
                        finish()
                    } else {
                        openActivity(PinActivity::class.java)
                        showMessage("Your session has been expired.")
                        finish()
                    }
                    return
                }
            }

            // A null parse result or a null error field throws here and lands in the catch below,
            // which shows the generic message.
            val error = errorResponse!!.error
            showMessage(error!!)
            hideProgress()
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            hideProgress()
            showMessage(getString(R.string.some_thing_went_wrong))
        }

    }

    protected fun clearCacheAndLogout() {
        // Replaces the user with a fresh User and keeps only domain, device_key and lockedStatus,
        // then persists it, so every other stored field returns to its default.
        val tenent = user.domain
        val fcmId = user.device_key
        val lock = user.lockedStatus
        user = User()
        user.domain = tenent
        user.device_key = fcmId
        user.lockedStatus = lock
        saveUserInSharedPreference()
    }

    private fun showSnackBarFromTop(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG)
            .show()
    }

    fun permissionGranted(): Boolean {
        var isGranted = true
        // When the permission is missing this returns false at once and asks for it; the answer
        // arrives asynchronously through the permission result callback, so callers must check
        // again later.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            isGranted = false
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_PHONE_STATE),
                999
            )
        }
        return isGranted
    }

    protected fun getDeviceKeyFromLocal(userName: String): String {
        // Looks up the user name in lockedStatus and returns an empty string when no entry exists.
        var password = user.lockedStatus[userName]
        if (password != null)
            return password
        return ""
    }

    fun viewsVisibility(views: Array<View?>, visibility: Int = View.VISIBLE) {
        // Null entries are skipped; without a visibility argument every view becomes VISIBLE.
        for (view in views) {
            view?.visibility = visibility
        }
    }

    // Reads the error from the flashes; otherwise falls back to the mobile number and amount field errors of the form
    fun Response<FlexiRequestResponse>?.findError(): String {
        Log.d(RequestActivity::class.java.simpleName, this.toString())
        var errorString = ""

        try {
            // A flashes error list such as ["Low balance"] prints as "[Low balance]" and loses its
            // brackets here; a null response, missing key or wrong type throws and falls through
            // to the form errors.
            errorString = (this?.body()?.flashes as LinkedTreeMap<*, *>)["error"]!!.toString().replace("[", "")
                .replace("]", "")
            return errorString
        } catch (e: Exception) {
            try {
                // Takes the first mobileNumber error from the form's children; if that path fails,
                // the amount error alone is tried next.
                errorString+=((((this?.body()?.form as LinkedTreeMap<*, *>)["children"] as LinkedTreeMap<*, *>)["mobileNumber"] as LinkedTreeMap<*, *>)["errors"] as ArrayList<*>)[0] as String
            } catch (e: Exception) {
                try {
                    // If neither field has an error the result stays empty.
                    errorString+= ((((this?.body()?.form as LinkedTreeMap<*, *>)["children"] as LinkedTreeMap<*, *>)["amount"] as LinkedTreeMap<*, *>)["errors"] as ArrayList<*>)[0] as String
                } catch (e: Exception) {
                    return errorString
                }
                return errorString
            }
            try {
                // With both field errors present the result is two lines, for example "Invalid
                // number\nToo low".
                errorString += "\n"+((((this?.body()?.form as LinkedTreeMap<*, *>)["children"] as LinkedTreeMap<*, *>)["amount"] as LinkedTreeMap<*, *>)["errors"] as ArrayList<*>)[0] as String
            } catch (e: Exception) {
                // no amount error to append
            }

            return errorString
        }
    }

    /**
     * Hides the soft keyboard for the given view's window and returns the InputMethodManager so
     * callers can chain on it.
     */
    fun hideKeyboard(view: View): InputMethodManager =
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }

    companion object {
        /**
         * Zero still defers the flag change to a later message loop pass rather than running it
         * inline.
         */
        private const val UI_ANIMATION_DELAY = 0
        /**
         * Readable from anywhere but assignable only inside this class.
         */
        var CallerKey = "CallerKey"
            private set
    }

}
