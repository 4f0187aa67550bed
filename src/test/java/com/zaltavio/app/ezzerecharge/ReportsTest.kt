/*
 * Robolectric tests of the report screens opened from the dashboard's report tiles: history,
 * pending, cost and profit, balance report and total report. Their data is created through the API
 * by the admin and by a second session for the dealer account. Rows are read from each list's
 * adapter, so off-screen items count too. Dates are picked through the date dialog or typed. A
 * second test covers a service and a status the app has no entry for, and shows UTC timestamps in
 * the device's zone.
 */
package com.zaltavio.app.ezzerecharge

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.Payment
import com.zaltavio.app.ezzerecharge.model.body.FlexiRequestBody
import com.zaltavio.app.ezzerecharge.model.body.LoginBody
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.screen.DashBoardActivity
import com.zaltavio.app.ezzerecharge.screen.HistoryActivity
import com.zaltavio.app.ezzerecharge.utils.simpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.TimeZone

class ReportsTest : AppTestBase() {

    /**
     * Collects TextView texts depth-first through the view tree in child order; leaves of other
     * types add nothing.
     */
    private fun View.texts(): List<String> = if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
        else listOfNotNull((this as? TextView)?.text?.toString())

    /** Every row the list's adapter makes, also those below the screen's end. */
    @Suppress("UNCHECKED_CAST")
    private fun HistoryActivity.rows(id: Int = R.id.historyRecyclerView): List<List<String>> {
        val rv = findViewById<RecyclerView>(id)
        // A list with no adapter yet yields no rows, so a wait on the row count keeps polling.
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return listOf()
        // Each position gets a new holder bound to it, so the text comes from the adapter's data,
        // not from what is drawn.
        return (0 until a.itemCount).map { a.createViewHolder(rv, a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) }.itemView.texts() }
    }

    /**
     * Sends a prepaid top-up through the API and returns its success flag; the PIN may be left
     * null.
     */
    private fun request(token: String, service: String, number: String, amount: String, pin: String? = null) =
        RestClient.getRestAuthenticatedAdapter(token).flexiRequest(FlexiRequestBody().also {
            it.mobileNumber = number; it.amount = amount; it.numberType = "prepaid"; it.pin = pin
        }, service).execute().body()!!.success

    private fun open(dash: DashBoardActivity, tile: Int): HistoryActivity {
        // Tiles go by position: 0 history, 1 pending, 2 cost and profit, 3 balance report, 4 total
        // report.
        dash.findViewById<RecyclerView>(R.id.reportRecyclerView).getChildAt(tile).performClick()
        return next(dash, HistoryActivity::class.java)
    }

    /**
     * The private mListener field is read by reflection and invoked, as a user's swipe would.
     */
    private fun HistoryActivity.swipe() = SwipeRefreshLayout::class.java.getDeclaredField("mListener").run {
        isAccessible = true
        (get(findViewById(R.id.historySwipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun pickDate(screen: HistoryActivity, id: Int, day: Int) {
        // Focusing the field opens a DatePickerDialog; the latest one is set to the day and
        // confirmed.
        screen.findViewById<EditText>(id).requestFocus()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2020, 0, day) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Month index 0 shows as 01. The expected text pads the day with one zero, which fits days
        // 1 to 9 only.
        waitFor("date picked") { screen.text(id) == "0$day.01.2020" }
    }

    @Test
    fun reportsShowHistoryPendingCostProfitBalanceAndTotals() {
        val dash = signIn()
        val api = RestClient.getRestAdapter(null)
        // Login gives the dealer an OTP token, which verifyPin trades together with the PIN for an
        // auth token.
        val otp = api.loginUser(LoginBody().also { it.username = "dealer01"; it.password = "Dealer@123" }).execute().body()!!.otp_token
        val dealer = api.verifyPin(LoginBody().also { it.username = "dealer01"; it.otp_token = otp; it.code = "2345" }).execute().body()!!.token!!
        assertTrue(request(prefs.user.token, "flexiload", "01712345678", "100", "1234"))
        assertTrue(request(dealer, "flexiload", "01787654321", "200", "2345"))
        // To user 2, the dealer, type 1 sends 1000 and type -1 takes back 200; the reports below
        // show 1000 received, 200 returned and 800 net.
        for ((amount, type) in listOf(1000 to 1, 200 to -1)) RestClient.getRestAuthenticatedAdapter(prefs.user.token)
            .createPayment(2, Payment().also { it.amount = amount; it.type = type; it.pin = "1234" }).execute()

        val history = open(dash, 0)
        waitFor("history") { history.rows().size == 1 }
        val row = history.rows()[0]
        // row - row[2] drops the timestamp, which is checked by pattern below. A cost of 98.00 on
        // the 100 request leaves 99902.00 of 100000.
        assertEquals(listOf("01712345678", "Request is pending", "Cost: 98.00", "Balance: 99902.00", "100", "Pending"), row - row[2])
        assertTrue(Regex("[A-Z]{3} \\d\\d \\d{1,2}:\\d\\d [AP]M").matches(row[2]))

        val pending = open(dash, 1)
        waitFor("pending") { pending.rows().size == 1 }
        // A second pending screen is destroyed before settlement; its row count staying at 1 later
        // shows it stopped refreshing.
        val left = open(dash, 1)
        waitFor("second pending") { left.rows().size == 1 }
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(left)
        backend.state.settleMs = 0
        // settleMs 0 lets requests settle at once, and advancing the main looper 20 seconds runs
        // delayed work posted by the pending screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        waitFor("pending list refreshed") { pending.rows().isEmpty() }
        val settled = open(dash, 0)
        waitFor("settled") { settled.rows().firstOrNull()?.get(1) == "TrxID: TX00000001" }
        assertEquals("Completed", settled.rows()[0].last())
        assertEquals(1, left.rows().size)

        val cp = open(dash, 2)
        // The first row is dropped before comparing; in the two remaining rows the last column is
        // the second minus the third, 295.00 - 294.00 = 1.00.
        waitFor("cost & profit") { cp.rows().size == 3 && cp.usageBody.report_type == "my_account" }
        assertEquals(listOf(listOf("GP", "295.00", "294.00", "1.00"), listOf("Total", "295.00", "294.00", "1.00")), cp.rows().drop(1))
        // The current adapter is kept, so the wait can see a new one installed even when the row
        // count stays at 3.
        val shown = cp.findViewById<RecyclerView>(R.id.historyRecyclerView).adapter
        cp.click(R.id.filter)
        waitFor("report with no from date") { cp.findViewById<RecyclerView>(R.id.historyRecyclerView).adapter !== shown }
        assertEquals(3, cp.rows().size)
        pickDate(cp, R.id.created_from_filter, 1)
        pickDate(cp, R.id.created_to_filter, 2)
        cp.click(R.id.filter)
        // A range with no activity leaves only a zero Total row after the first row.
        waitFor("empty range") { cp.rows().size == 2 }
        assertEquals(listOf("Total", "0.00", "0.00", "0.00"), cp.rows()[1])
        // Today in the field's format, so both of the day's requests fall in the range.
        val today = SimpleDateFormat("dd.MM.yyyy").format(Date())
        cp.type(R.id.created_from_filter, today)
        cp.type(R.id.created_to_filter, today)
        // Position 2 is the resellers-only choice, whose report_type is a single space; only the
        // dealer's 200 request is then counted.
        cp.findViewById<Spinner>(R.id.report_type_spinner).setSelection(2)
        waitFor("only resellers") { cp.usageBody.report_type == " " }
        cp.click(R.id.filter)
        waitFor("reseller usage") { cp.rows().size == 3 }
        assertEquals(listOf("GP", "197.00", "196.00", "1.00"), cp.rows()[1])

        val balance = open(dash, 3)
        val cards = balance.findViewById<View>(R.id.payment_transac)
        waitFor("balance report") { cards.visibility == View.VISIBLE }
        // -800.00 is 200.00 - 1000.00, and 99102.00 is 99902.00 - 1000.00 + 200.00; the last card
        // is 99102.00 - 5803.00 = 93299.00.
        assertEquals(listOf("200.00", "1000.00", "-800.00", "99102.00", "5803.00", "93299.00"), cards.texts())
        assertEquals(balance.getColor(R.color.add_employer_red), balance.findViewById<TextView>(R.id.total_summary).currentTextColor)
        assertEquals(balance.getColor(R.color.colorGreen), balance.findViewById<TextView>(R.id.balance_status).currentTextColor)

        val total = open(dash, 4)
        val totals = { listOf(R.id.total_recieve_field, R.id.total_return_field, R.id.balance_field_).map { total.text(it) } }
        waitFor("total report") { total.rows(R.id.totalReportRecyclerView).size == 3 }
        assertEquals(listOf("1000.00", "200.00", "800.00"), totals())
        // Usage of 300.00 is the admin's 100 plus the dealer's 200.
        assertEquals(listOf(listOf("GP", "300.00", "295.00"), listOf("Total Cost", "", "295.00")), total.rows(R.id.totalReportRecyclerView).drop(1))
        val resellers = total.findViewById<Spinner>(R.id.reseller_spinner)
        // Each choice sets usageBody.user to 1, 2 or null, and the usage shown follows as 100.00,
        // 200.00 and 300.00.
        for ((name, id, usage) in listOf(Triple("My Account", 1, "100.00"), Triple("dealer01", 2, "200.00"), Triple("View All", null, "300.00"))) {
            resellers.setSelection((0 until resellers.count).first { resellers.getItemAtPosition(it) == name })
            waitFor("reseller $name") { total.usageBody.user == id }
            total.click(R.id.total_filter)
            waitFor("usage of $name") { total.rows(R.id.totalReportRecyclerView).getOrNull(1)?.get(1) == usage }
        }
        // The summary fields stay the same whichever reseller filter is chosen.
        assertEquals(listOf("1000.00", "200.00", "800.00"), totals())
        RestClient.getRestAuthenticatedAdapter(prefs.user.token).createPayment(2, Payment().also { it.amount = 500; it.type = 1; it.pin = "1234" }).execute()
        balance.swipe()
        // Another 500 payment followed by a swipe raises the received card from 1000.00 to
        // 1500.00.
        waitFor("balance report refreshed") { cards.texts()[1] == "1500.00" }
    }

    @Test
    fun historyShowsServicesTheAppDoesNotKnowAndUtcDates() {
        val dash = signIn()
        assertTrue(request(prefs.user.token, "91", "919876543210", "100"))
        val history = open(dash, 0)
        waitFor("history") { history.rows().size == 1 }
        assertEquals("Pending", history.rows()[0].last())
        // The status is changed directly in the backend to a value the app has no label for.
        backend.state.requests.single().status = "queued"
        val again = open(dash, 0)
        waitFor("history with an unknown status") { again.rows().size == 1 }
        val icon = history.findViewById<RecyclerView>(R.id.historyRecyclerView).getChildAt(0).findViewById<View>(R.id.service_image)
        assertEquals(View.VISIBLE, icon.visibility)
        // Under the default UTC zone the 14:07 timestamp reads 2:07 PM, and null gives an empty
        // string.
        assertEquals("MAR 05 2:07 PM", ValidationUtility.getFormattedDate("2024-03-05T14:07:09+00:00"))
        assertEquals("", ValidationUtility.getFormattedDate(null))
        val utc = TimeZone.getDefault()
        try { // a device in Dhaka shows the time there
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"))
            // simpleDateFormat keeps its own zone, so it changes together with the default; the
            // six-hour offset turns 14:07 UTC into 8:07 PM.
            simpleDateFormat.timeZone = TimeZone.getDefault()
            assertEquals("MAR 05 8:07 PM", ValidationUtility.getFormattedDate("2024-03-05T14:07:09+00:00"))
        } finally {
            // Both are restored to the zone saved beforehand, so later tests format in it again.
            TimeZone.setDefault(utc)
            simpleDateFormat.timeZone = utc
        }
    }
}
