/*
 * Runs the splash, login and PIN screens under Robolectric against the backend held by
 * AppTestBase. Each test checks which activity a screen starts next, the toasts and field errors
 * it shows, and what it writes to prefs and to the backend's accounts. Checks made on the device
 * are read at once through toast() or the field error, while answers from the backend are awaited
 * with waitFor or waitForToast. Steps inside a test build on the saved user and backend state left
 * by earlier steps, so their order matters.
 */
package com.zaltavio.app.ezzerecharge

import android.widget.EditText
import com.zaltavio.app.ezzerecharge.screen.LoginActivity
import com.zaltavio.app.ezzerecharge.screen.PinActivity
import com.zaltavio.app.ezzerecharge.screen.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SignInTest : AppTestBase() {

    @Test
    fun splashChecksTheDomainThenOpensLoginOrPin() {
        val splash = launch(SplashActivity::class.java)
        // With no remembered user saved in this test, splash is expected to reach login.
        next(splash, LoginActivity::class.java)

        // Saving a username with isRememberMe set is what sends the next splash launch to the PIN
        // screen.
        prefs.saveUser(prefs.user.apply { username = "admin1"; isRememberMe = true })
        val remembered = launch(SplashActivity::class.java)
        next(remembered, PinActivity::class.java)

        // With this domain removed from the backend's list, splash is expected to show
        // invalid_domain instead of moving on.
        backend.state.domains.remove("primary-site.example")
        launch(SplashActivity::class.java)
        waitForToast(app.getString(R.string.invalid_domain))
    }

    @Test
    fun loginChecksFieldsThenOpensPin() {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.login_continue)
        assertEquals("Required", login.findViewById<EditText>(R.id.ed_email).error)
        // A three-letter username is rejected on the device, so the toast is read at once, without
        // waitFor.
        login.type(R.id.ed_email, "adm")
        login.type(R.id.ed_password, "Admin@123")
        login.click(R.id.login_continue)
        assertEquals(login.getString(R.string.invalid_username), toast())
        login.type(R.id.ed_email, "admin1")
        login.type(R.id.ed_password, "wrong-password")
        login.click(R.id.login_continue)
        // A wrong password reaches the backend, whose login answers 401, so the test waits for the
        // toast to change.
        waitFor("the server's error") { toast() != login.getString(R.string.invalid_username) }
        assertNull(shadowOf(login).nextStartedActivity)
        login.type(R.id.ed_password, "Admin@123")
        login.click(R.id.remember)
        login.click(R.id.login_continue)
        next(login, PinActivity::class.java)
        assertEquals(true, prefs.user.isRememberMe)
    }

    @Test
    fun pinChecksTheCodeLocksTheDeviceAndOpensTheDashboard() {
        val login = launch(LoginActivity::class.java)
        login.type(R.id.ed_email, "admin1")
        login.type(R.id.ed_password, "Admin@123")
        login.click(R.id.login_continue)
        val pin = next(login, PinActivity::class.java)
        // Two digits fail the check on the device, while 9999 below passes it and is then refused
        // by the backend.
        pin.type(R.id.pin_code, "12")
        pin.click(R.id.pin_continue)
        assertEquals(pin.getString(R.string.pin_code_error), toast())
        pin.type(R.id.pin_code, "9999")
        pin.click(R.id.pin_continue)
        waitFor("wrong PIN error") { toast() != pin.getString(R.string.pin_code_error) }
        // The failed PIN must leave the device unlocked, because in the backend's handler only
        // device/lock sets a deviceKey.
        assertNull(backend.state.account("admin1")!!.deviceKey)
        pin.click(R.id.pin_logout)
        next(pin, LoginActivity::class.java)

        val dashboard = signIn()
        // After signIn, the dashboard should show the username capitalised and the fund with two
        // decimals, and the device should be locked.
        assertEquals("Admin1", dashboard.text(R.id.header_name))
        assertEquals("100000.00", dashboard.text(R.id.header_fund))
        assert(backend.state.account("admin1")!!.deviceKey != null)
    }
}
