/*
 * Splash screen that chooses where the app goes at launch: it either opens domain selection, or
 * checks the built-in domain against a list fetched from a registry host and, after a one-second
 * delay, moves on. Remembered users go to the PIN screen; other users have their stored
 * credentials cleared and go to login. Every delayed navigation is posted on one shared handler,
 * and onDestroy cancels all of them.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.response.DomainResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.qreader.ParentActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : ParentActivity() {

    /**
     * Delay in milliseconds applied to each navigation posted from this screen.
     */
    private val SPLASH_TIMEOUT = 1000L
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        var mContentView = findViewById<ConstraintLayout>(R.id.main_content)
        // Gives the root layout to the parent's fullscreenContent before onPostCreate calls
        // delayedHide.
        fullscreenContent = mContentView

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        checkIfDomainIsSeT()
    }

    /**
     * The dialog can't be cancelled, so back doesn't close it; its only button finishes this
     * activity.
     */
    fun showAlertDialogAndExitApp(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK") { dialog, id ->
                // Exit the app
                finish()
            }
        val alert = builder.create()
        alert.show()
    }

    private fun detectTestKeys(): Boolean {
        val buildTags = Build.TAGS
        return buildTags != null && buildTags.contains("test-keys")
    }

    // Without a built-in domain the user picks one; otherwise the domain is checked against the server list
    private fun checkIfDomainIsSeT() {
        if ("primary-site.example" == "" && sharedPreference.user.domain == null) {
            handler.postDelayed({
                startActivity(Intent(this, DomainActivity::class.java))
            }, SPLASH_TIMEOUT)
        } else if (sharedPreference.user.domain != null && "primary-site.example" == "") {
            callNextScreenWithDelay()
        } else {
            checkDomainValidity()
        }
    }

    private fun callNextScreen() {

        // Remembered users go to PinActivity with this class's simple name under CallerKey.
        // Everyone else has username and password blanked and saved before LoginActivity opens.
        if (user.isRememberMe) {
            val bundle = Bundle()
            bundle.putString(CallerKey, SplashActivity::class.java.simpleName)
            openActivity(PinActivity::class.java, bundle)
        } else {
            user.username = ""
            user.password = ""
            saveUserInSharedPreference()
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // doesn't return here.
        finish()
    }

    /**
     * The request is enqueued asynchronously. The app proceeds only if domainList contains the
     * built-in domain. A null list runs no branch. A failed response or a null body shows a
     * generic error, and transport errors go to onFailureResponse.
     */
    private fun checkDomainValidity() {
        RestClient.getRestAdapter("registry-host.example")
            .getDomainList().enqueue(object : Callback<DomainResponse> {
                override fun onResponse(call: Call<DomainResponse>, response: Response<DomainResponse>) {
                    if (response.isSuccessful && response.body() != null) {
                        val domainResponse = response.body()
                        domainResponse?.let {
                            val domains = it.domainList
                            if (domains != null) {
                                if (domains.contains("primary-site.example")) {
                                    callNextScreenWithDelay()
                                } else {
                                    showMessage(getString(R.string.invalid_domain))
                                }
                            }
                        }
                    } else {
                        showMessage(getString(R.string.some_thing_went_wrong))
                    }
                }

                override fun onFailure(call: Call<DomainResponse>, t: Throwable) {
                    onFailureResponse(t)
                }
            })
    }

    private fun callNextScreenWithDelay() {
        // For example, a valid domain reaches callNextScreen 1000 ms after this post.
        handler.postDelayed({
            callNextScreen()
        }, SPLASH_TIMEOUT)
    }

    override fun onDestroy() {
        // A null token removes every pending post, so leaving within the second stops
        // callNextScreen from running on a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Asks the parent for an immediate hide once the layout and fullscreenContent are set.
        delayedHide(0)
    }

    override fun setChildView() {
        val mContentView = findViewById<ConstraintLayout>(R.id.main_content)
        // Passes the root view of main_content to the parent's setChildView overload.
        setChildView(mContentView.rootView)
    }
}
