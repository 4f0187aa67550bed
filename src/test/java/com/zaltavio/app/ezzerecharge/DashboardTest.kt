/*
 * Robolectric tests that drive the dashboard against the local backend. They cover the header, the
 * one-time notice, tab and service lists, the balance refresh and logout. They also cover the menu
 * actions for OTP, device unlock, received payments and PIN and password changes, a
 * received-payments screen closed early and then refreshed with the server down, the device token
 * upload, and how expired tokens and error bodies end the session. Screens built directly are set
 * up inside synchronized(backend.state), so no answer can arrive mid-setup.
 */
package com.zaltavio.app.ezzerecharge

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backend.Payment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.zaltavio.app.ezzerecharge.model.User
import com.zaltavio.app.ezzerecharge.model.body.FlexiRequestBody
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.screen.DashBoardActivity
import com.zaltavio.app.ezzerecharge.screen.LoginActivity
import com.zaltavio.app.ezzerecharge.screen.PinActivity
import com.zaltavio.app.ezzerecharge.screen.ProfileActivity
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DashboardTest : AppTestBase() {

    /**
     * Waits for at least one child, then reads the TextView with the given id from each laid-out
     * child only, so off-screen rows are not included.
     */
    fun Activity.rows(list: Int, id: Int): List<String> {
        // Elvis binds tighter than the comparison, so a list not yet present counts as zero
        // children and the wait continues.
        waitFor("rows") { findViewById<RecyclerView>(list)?.childCount ?: 0 > 0 }
        val rv = findViewById<RecyclerView>(list)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * A text that is not found gives index -1; getChildAt then returns null, and performClick
     * throws.
     */
    fun Activity.tap(list: Int, id: Int, text: String) =
        findViewById<RecyclerView>(list).getChildAt(rows(list, id).indexOf(text)).performClick()

    /**
     * Message texts of every AlertDialog shown so far, so earlier dialogs stay in the list.
     */
    fun alerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .map { it.findViewById<TextView>(android.R.id.message)!!.text.toString() }

    /**
     * Sets the inner EditText of each named layout and then submits. Unnamed fields keep their
     * earlier text, which the PIN steps below rely on.
     */
    fun Activity.fill(vararg texts: Pair<Int, String>) {
        texts.forEach { (id, s) -> findViewById<TextInputLayout>(id).editText!!.setText(s) }
        click(R.id.submit_btn)
    }

    @Test
    fun dashboardShowsHeaderNoticeOnceTabsRefreshedBalanceAndLogsOut() {
        // Only a domain is saved beforehand; the final assertion checks that it survives logout.
        prefs.saveUser(User().apply { domain = "primary-site.example" })
        signIn()
        val notice = listOf("Welcome! Top-ups settle within half a minute.")
        assertEquals(notice, alerts())
        // A second dashboard is built directly; the alert list staying equal afterwards shows the
        // notice is not shown again.
        val screen = synchronized(backend.state) { Robolectric.buildActivity(DashBoardActivity::class.java).setup() }
        val d = screen.get()
        assertEquals(listOf("Mobile TopUp", "Mobile Banking", "Global"), d.rows(R.id.serviceRecyclerView, R.id.service_name))
        assertEquals(listOf("Change Password", "Change Pin", "Unlock Device", "Get OTP", "Reseller", "Recieve History"),
            d.rows(R.id.menuRecyclerView, R.id.menu_name))
        assertEquals(listOf("History", "Pending", "Cost & Profit", "Balance Report", "Total Report"),
            d.rows(R.id.reportRecyclerView, R.id.service_name))
        assertEquals(notice, alerts())
        // Selecting the third tab must move the pager to index 2.
        d.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        assertEquals(2, d.findViewById<ViewPager>(R.id.pager).currentItem)

        val header = d.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val fund = header.findViewById<TextView>(R.id.header_fund_value)
        assertEquals("Admin1 100000.00", header.findViewById<TextView>(R.id.header_name_value).text.toString() + " " + fund.text)
        // Each click on expand flips the fund value between GONE and VISIBLE.
        header.findViewById<View>(R.id.expand).performClick()
        assertEquals(View.GONE, fund.visibility)
        header.findViewById<View>(R.id.expand).performClick()
        assertEquals(View.VISIBLE, fund.visibility)

        val body = FlexiRequestBody().apply { mobileNumber = "01712345678"; amount = "50"; numberType = "prepaid"; pin = "1234" }
        // The top-up goes straight through the API, so the header can change only through the
        // resume refresh below.
        assertTrue(RestClient.getRestAuthenticatedAdapter(d.user.token).flexiRequest(body, "flexiload").execute().body()!!.success)
        // Setting the flag, then pausing and resuming, takes the onResume branch that calls
        // updateBalance.
        DashBoardActivity.refreshRequired = true
        screen.pause().resume()
        // 100000.00 minus the 49.00 charged for the 50 top-up gives 99951.00.
        waitFor("new balance") { fund.text == "99951.00" }
        assertEquals("99951.00", d.text(R.id.header_fund))

        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.logout, 0)
        next(d, LoginActivity::class.java)
        val u = prefs.user
        // After logout the username is null, the domain is kept and a lockedStatus entry exists
        // for the account.
        assertEquals(listOf(null, "primary-site.example", true), listOf(u.username, u.domain, u.lockedStatus["admin1"] != null))
    }

    @Test
    fun menuGetsOtpUnlocksShowsReceivedPaymentsAndChangesPinAndPassword() {
        // One payment is put straight into the backend state, so the received list has a row to
        // show.
        backend.state.payments += Payment(1, 1, 2, 25000, 1, "Cash", 525000, System.currentTimeMillis())
        val d = signIn("dealer01", "Dealer@123", "2345")
        val menu = R.id.menuRecyclerView
        d.tap(menu, R.id.menu_name, "Get OTP")
        // The OTP dialog must hold exactly six digits.
        waitFor("OTP") { alerts().lastOrNull()?.matches(Regex("\\d{6}")) == true }
        d.tap(menu, R.id.menu_name, "Unlock Device")
        waitForToast("Account unlocked successfully!")
        assertNull(backend.state.account("dealer01")!!.deviceKey)
        d.tap(menu, R.id.menu_name, "Get OTP")
        // Checked without waiting, so this refusal shows while the tap is still being handled,
        // once the device key is gone.
        assertEquals("Your device must be locked.", toast())

        d.tap(menu, R.id.menu_name, "Recieve History")
        assertEquals(listOf("Admin1"), next(d, ProfileActivity::class.java).rows(R.id.recycler_view, R.id.user))

        d.tap(menu, R.id.menu_name, "Change Pin")
        val pin = next(d, ProfileActivity::class.java)
        // Mismatched new and confirm PINs are refused at once, before any request.
        pin.fill(R.id.current_pin_layout to "2345", R.id.new_pin_layout to "5678", R.id.confirm_pin_layout to "5679")
        assertEquals("New pin and confirm pin do not match!", toast())
        // new_pin keeps 5678 from the previous fill, so only current and confirm change; the wrong
        // current PIN is then refused by the server.
        pin.fill(R.id.current_pin_layout to "0000", R.id.confirm_pin_layout to "5678")
        waitForToast("Current PIN is wrong")
        // With the right current PIN all three fields agree, and success closes the screen.
        pin.fill(R.id.current_pin_layout to "2345")
        waitForToast("PIN changed")
        assertTrue(pin.isFinishing)
        d.tap(menu, R.id.menu_name, "Change Pin")
        // A fresh screen submitted with every field empty gets the blank-field toast immediately.
        next(d, ProfileActivity::class.java).click(R.id.submit_btn)
        assertEquals("One or more fields is blank", toast())

        d.tap(menu, R.id.menu_name, "Change Password")
        next(d, ProfileActivity::class.java).fill(R.id.current_password_layout to "Dealer@123",
            R.id.new_password_layout to "Dealer@456", R.id.confirm_password_layout to "Dealer@456")
        waitForToast("Password changed")
        // The backend state shows both the new PIN and the new password were stored.
        backend.state.account("dealer01")!!.let { assertEquals("5678 Dealer@456", it.pin + " " + it.password) }
    }

    /** Received payments closed before their answer, then refreshed offline. */
    @Test
    fun receivedPaymentsClosedEarlyOrOffline() {
        val d = signIn("dealer01", "Dealer@123", "2345")
        d.tap(R.id.menuRecyclerView, R.id.menu_name, "Recieve History")
        val intent = shadowOf(d).nextStartedActivity
        // The whole lifecycle runs while the lock is held, so the answer reaches an already
        // destroyed screen.
        synchronized(backend.state) { Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().pause().stop().destroy() }
        d.tap(R.id.menuRecyclerView, R.id.menu_name, "Recieve History")
        val p = next(d, ProfileActivity::class.java)
        val empty = p.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutEmpty)
        // No payments exist for this account, so the empty-state layout shows.
        waitFor("empty list") { empty.visibility == View.VISIBLE }
        // With the server stopped, a manual refresh must still end by clearing the refreshing
        // indicator.
        backend.stop()
        empty.isRefreshing = true
        (p.supportFragmentManager.findFragmentByTag("ReceivedPaymentFragment") as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("refresh stopped") { !empty.isRefreshing }
    }

    @Test
    fun deviceTokenIsSentOnce() {
        signIn()
        // The backend must have received this instance's token exactly once.
        val once = mapOf(FirebaseInstanceId.getInstance().instanceId.result!!.token to 1)
        assertEquals(once, backend.state.deviceTokens)
        assertEquals(true, prefs.user.instanceIdSaved)
    }

    @Test
    fun invalidTokenEndsTheSessionToLoginOrPin() {
        // An expired token with remember-me off sends the dashboard to login with a session toast;
        // with it on, the dashboard goes to the PIN screen.
        prefs.saveUser(User().apply { username = "admin1"; token = "expired" })
        next(launch(DashBoardActivity::class.java), LoginActivity::class.java)
        assertEquals("Your session has been expired.", toast())
        prefs.saveUser(prefs.user.apply { isRememberMe = true })
        next(launch(DashBoardActivity::class.java), PinActivity::class.java)
    }

    @Test
    fun errorBodiesShowTheErrorOrEndTheSession() {
        val a = launch(LoginActivity::class.java)
        // Feeds raw text to handleErrorBody as a ResponseBody with no media type.
        fun error(json: String) = a.handleErrorBody(ResponseBody.create(null, json))
        error("""{"error":"Invalid token","code":401}""")
        assertEquals("Invalid token", toast())
        // A body that is not JSON starts no activity.
        error("<html>")
        assertNull(shadowOf(a).nextStartedActivity)
        a.user.isRememberMe = true
        // With remember-me set, a 400 token error opens the PIN screen and finishes the current
        // one.
        error("""{"error":"Token expired","code":400}""")
        next(a, PinActivity::class.java)
        assertTrue(a.isFinishing)
    }
}
