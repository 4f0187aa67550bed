package com.zaltavio.app.ezzerecharge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.zaltavio.app.ezzerecharge.extras.SharedPreferences
import com.zaltavio.app.ezzerecharge.screen.DashBoardActivity
import com.zaltavio.app.ezzerecharge.screen.LoginActivity
import com.zaltavio.app.ezzerecharge.screen.PinActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Starts the stand-in backend on a free port of 127.0.0.1 and points the app at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var backend: BackendServer
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = SharedPreferences(app)

    @Before
    fun startBackend() {
        backend = BackendServer()
        System.setProperty("recharge.backend", "http://127.0.0.1:" + backend.start())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until the condition holds: the server answers on OkHttp's threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitForToast(text: String) = waitFor("toast '$text', last: ${toast()}") { toast() == text }

    /** The activity that [from] started, built and shown as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        lateinit var intent: Intent
        waitFor("start of ${type.simpleName}") {
            shadowOf(from).peekNextStartedActivity()?.component?.className == type.name
        }
        intent = shadowOf(from).nextStartedActivity
        // the server answers only once the screen is laid out, as on a device
        return synchronized(backend.state) { Robolectric.buildActivity(type, intent).setup().get() }
    }

    fun <T : Activity> launch(type: Class<T>): T = synchronized(backend.state) { Robolectric.buildActivity(type).setup().get() }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Login and PIN through the app's own screens, up to the dashboard with the account loaded. */
    fun signIn(username: String = "admin1", password: String = "Admin@123", pin: String = "1234"): DashBoardActivity {
        val login = launch(LoginActivity::class.java)
        login.type(R.id.ed_email, username)
        login.type(R.id.ed_password, password)
        login.click(R.id.login_continue)
        val pinScreen = next(login, PinActivity::class.java)
        pinScreen.type(R.id.pin_code, pin)
        pinScreen.click(R.id.pin_continue)
        val dashboard = next(pinScreen, DashBoardActivity::class.java)
        waitFor("account info") { dashboard.user.accountInfo != null }
        assertEquals(username, prefs.user.username)
        return dashboard
    }
}
