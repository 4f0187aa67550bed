/*
 * Drives the recharge screens end to end under Robolectric and checks the results against
 * AppTestBase's backend state. Each UI scenario signs in and taps a dashboard tile or the Global
 * country list. It then fills RequestActivity and goes through ConfirmationDialog, plus
 * PinConfirmationDialog for top-up and banking. Finally it asserts the toast, the stored request
 * and the balances. The extension helpers find views by id or by row text and poll through
 * waitFor, so views are read only after asynchronous work has settled. The last tests call the
 * response parser, the number validator and the service grouping directly, with no screen flow.
 */
package com.zaltavio.app.ezzerecharge

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.zaltavio.app.ezzerecharge.adapter.CountryAdapter
import com.zaltavio.app.ezzerecharge.adapter.MobileBankingServicesAdapter
import com.zaltavio.app.ezzerecharge.dialogs.ConfirmationDialog
import com.zaltavio.app.ezzerecharge.dialogs.PackagesDialog
import com.zaltavio.app.ezzerecharge.dialogs.PinConfirmationDialog
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.Country
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.Packages
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.model.response.FlexiRequestResponse
import com.zaltavio.app.ezzerecharge.screen.DashBoardActivity
import com.zaltavio.app.ezzerecharge.screen.GlobalServiceActivity
import com.zaltavio.app.ezzerecharge.screen.LoginActivity
import com.zaltavio.app.ezzerecharge.screen.RequestActivity
import com.zaltavio.app.ezzerecharge.viewholder.ServiceViewholder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/**
 * Relies on AppTestBase for sign-in, activity hand-off, polling, typing and toast checks, and for
 * the backend whose state the assertions read.
 */
class RequestTest : AppTestBase() {
    /**
     * Set by home(); the top-up test later feeds the request's result back into this same instance
     * and reads its balance header.
     */
    lateinit var dashboard: DashBoardActivity

    /** Taps the row of the list that shows [text] in the view [id]. */
    fun RecyclerView.tap(id: Int, text: String) {
        // Kept as a lambda so each poll rescans the children attached at that moment; the safe
        // calls skip rows without the view, and the first match wins.
        val row = { (0 until childCount).map(::getChildAt).firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == text } }
        // The row is looked up again after the wait, since the polled value is not kept.
        waitFor("row $text") { row() != null }
        row()!!.performClick()
    }

    fun FragmentActivity.shown(tag: String): View {
        // Waiting for the fragment's view, not just the fragment, keeps requireView below from
        // throwing before the view exists.
        waitFor(tag) { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    fun home() {
        dashboard = signIn()
    }

    fun open(tile: String): RequestActivity {
        home()
        dashboard.findViewById<RecyclerView>(R.id.serviceRecyclerView).tap(R.id.service_name, tile)
        // next is given the dashboard and the expected class and yields the RequestActivity that
        // the tap started.
        return next(dashboard, RequestActivity::class.java)
    }

    /**
     * The operator is never chosen by hand: typing the number must make the screen select the
     * matching drop_down entry, e.g. 017... gives "GP" and 019... gives "Banglalink".
     */
    fun RequestActivity.pickOperator(number: String, operator: String) {
        type(R.id.ed_number, number)
        waitFor(operator) { findViewById<Spinner>(R.id.drop_down).selectedItem == operator }
    }

    /**
     * Every child of otherRadioGroup is cast to RadioButton, so a child of any other type would
     * throw ClassCastException.
     */
    fun RequestActivity.radios() = findViewById<RadioGroup>(R.id.otherRadioGroup).let { g ->
        (0 until g.childCount).map { g.getChildAt(it) as RadioButton }
    }

    /**
     * Null when the layout has no error set.
     */
    fun RequestActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /**
     * Works on a dialog's root view: fills its pin field and presses its submit button in one
     * step.
     */
    fun View.pin(pin: String) {
        findViewById<EditText>(R.id.pin).setText(pin)
        findViewById<View>(R.id.submit).performClick()
    }

    @Test
    fun topUpPicksTheOperatorConfirmsWithPinAndLowersTheBalance() {
        val req = open("Mobile TopUp")
        req.click(R.id.send_now)
        // Sending with both fields empty marks each required layout with "Required".
        assertEquals("Required", req.error(R.id.number_layout))
        assertEquals("Required", req.error(R.id.amount_layout))
        req.pickOperator("01712345678", "GP")
        assertEquals(listOf("Prepaid", "Postpaid"), req.radios().map { it.text.toString() })
        // Prepaid is preselected; the click below switches to Postpaid, which the confirmation
        // then shows in lower case.
        assertEquals(true, req.radios()[0].isChecked)
        req.radios()[1].performClick()
        req.type(R.id.ed_amount, "100")
        req.click(R.id.send_now)
        val confirm = req.shown(ConfirmationDialog.TAG)
        // The confirmation echoes the number, the amount and the type, and labels its action
        // "Next" because a PIN step follows; in the Global test it reads "Confirm" and no PIN is
        // asked.
        assertEquals(listOf("01712345678", "100", "postpaid", "Next"), listOf(R.id.confirm_number, R.id.confirm_amout,
            R.id.confirm_type, R.id.confirm_action).map { confirm.findViewById<TextView>(it).text.toString() })
        confirm.findViewById<View>(R.id.confirm_action).performClick()
        val pin = req.shown(PinConfirmationDialog.TAG)
        // A two-digit PIN is refused locally with pin_code_error; the valid 1234 then sends.
        pin.pin("12")
        assertEquals(req.getString(R.string.pin_code_error), pin.findViewById<EditText>(R.id.pin).error)
        pin.pin("1234")
        waitForToast("Request has been sent successfully!")
        // admin1 starts at 10,000,000 hundredths (as ResellerTest asserts), so the 100.00 top-up
        // took off 9,800, leaving 9,990,200.
        assertEquals(9_990_200L, backend.state.account("admin1")!!.balance)
        // A GP top-up is stored under service id 47001.
        assertEquals("47001", backend.state.requests.single().service)
        // After a successful send the number is remembered in prefs.
        assertEquals(listOf("01712345678"), prefs.mobileNumbers)
        assertEquals(GlobalVariables.RESULT_ACTIVITY_RC, shadowOf(req).resultCode)

        // The finished request's result is handed to the dashboard by hand and onResume is called,
        // after which the header must show 9,990,200 hundredths as 99902.00.
        shadowOf(dashboard).receiveResult(req.intent, shadowOf(req).resultCode, null)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(dashboard)
        waitFor("new balance") { dashboard.text(R.id.header_fund) == "99902.00" }
    }

    @Test
    fun mobileBankingSendsCashOutOfTheChosenService() {
        val req = open("Mobile Banking")
        val grid = req.findViewById<RecyclerView>(R.id.mobileBankingServicesRecyclerView)
        val adapter = grid.adapter as MobileBankingServicesAdapter
        // The adapter lists the banking providers in this order.
        assertEquals(listOf("bKash", "Rocket", "Nagad"), (0 until adapter.itemCount).map { adapter.getItem(it).name })
        req.type(R.id.ed_number, "01712345678")
        req.type(R.id.ed_amount, "500")
        req.click(R.id.send_now)
        // Number and amount alone are not enough: with no provider tapped, the send is refused
        // with a toast.
        assertEquals("Please select a service first", toast())
        grid.tap(R.id.service_name, "bKash")
        // Choosing bKash offers Cash In and Cash Out, with Cash In preselected.
        assertEquals(listOf("Cash In", "Cash Out"), req.radios().map { it.text.toString() })
        assertEquals(true, req.radios()[0].isChecked)
        req.radios()[1].performClick()
        req.click(R.id.send_now)
        req.shown(ConfirmationDialog.TAG).findViewById<View>(R.id.confirm_action).performClick()
        req.shown(PinConfirmationDialog.TAG).pin("1234")
        waitForToast("Request has been sent successfully!")
        // A bKash Cash Out is stored as service "bkashco", and 500 arrives as 50_000, because
        // amounts are kept in hundredths.
        backend.state.requests.single().let { assertEquals("bkashco" to 50_000L, it.service to it.amount) }
        // the bKash tile, its name hidden, reused for an ordinary service shows that name again
        val tile = grid.findViewHolderForAdapterPosition(0) as ServiceViewholder
        val label = tile.itemView.findViewById<View>(R.id.service_name)
        assertEquals(View.GONE, label.visibility)
        tile.loadData(Service().apply { name = "Global" })
        assertEquals(View.VISIBLE, label.visibility)
    }

    @Test
    fun offersFillTheAmountOfTheChosenPackage() {
        val req = open("Mobile TopUp")
        req.type(R.id.ed_number, "011")
        req.click(R.id.offer_btn)
        // "011" matches no operator, so the offer button only toasts; the expected text has two
        // spaces before "first".
        assertEquals("Please select an operator  first", toast())
        req.pickOperator("01912345678", "Banglalink")
        req.click(R.id.offer_btn)
        // Banglalink has no packages, so offers are refused.
        assertEquals("No available offers for selected service", toast())
        req.pickOperator("01712345678", "GP")
        // The package is added straight into the signed-in user's GP service before the button is
        // pressed, so the dialog built afterwards lists it; its amount "1050" is in hundredths.
        req.user.accountInfo!!.allServices!!.first { it.name == "GP" }.packages.add(Packages().apply { title = "Talk"; amount = "1050" })
        req.click(R.id.offer_btn)
        val list = req.shown(PackagesDialog.TAG).findViewById<RecyclerView>(R.id.packagesRecyclerView)
        // The new row shows 1050 as "10.50", and choosing it fills the amount as "10.5".
        list.tap(R.id.amount, "10.50")
        assertEquals("10.5", req.text(R.id.ed_amount))
        list.tap(R.id.amount, "98.00")
        // Later picks replace earlier ones: after the 98.00 row, the "5GB 30 days" row leaves 399,
        // locks the field and offers only Prepaid.
        list.tap(R.id.desc, "5GB 30 days")
        assertEquals("399", req.text(R.id.ed_amount))
        assertFalse(req.findViewById<EditText>(R.id.ed_amount).isEnabled)
        assertEquals(listOf("Prepaid"), req.radios().map { it.text.toString() })
    }

    @Test
    fun globalRechargeListsCountriesThenSendsToTheCountrysService() {
        home()
        dashboard.findViewById<RecyclerView>(R.id.serviceRecyclerView).tap(R.id.service_name, "Global")
        // The Global tile opens GlobalServiceActivity rather than RequestActivity.
        val global = next(dashboard, GlobalServiceActivity::class.java)
        // The CountriesFragment's root view is itself the RecyclerView.
        val countries = global.supportFragmentManager.findFragmentByTag("CountriesFragment")!!.requireView() as RecyclerView
        val india = { (0 until countries.childCount).map(countries::getChildAt).first { it.findViewById<TextView>(R.id.country_name).text == "India" } }
        // Until its flag loads, a country shows its first letter as a badge, "I" for India, with
        // the image hidden.
        waitFor("letter badge") { india().findViewById<TextView>(R.id.country_text).run { text == "I" && visibility == View.VISIBLE } }
        assertEquals(View.GONE, india().findViewById<View>(R.id.country_image).visibility)
        // bound again, the row shows the flag image and not the old badge while the flag loads
        val row = countries.getChildViewHolder(india()) as CountryAdapter.ViewHolder
        (countries.adapter as CountryAdapter).bindViewHolder(row, row.adapterPosition)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.country_image, R.id.country_text).map { india().findViewById<View>(it).visibility })
        india().performClick()
        // Tapping a country shows ServicesFragment with that country's services.
        global.shown("ServicesFragment").findViewById<RecyclerView>(R.id.serviceRecyclerView).tap(R.id.service_name, "India Mobile")
        val req = next(global, RequestActivity::class.java)
        req.type(R.id.ed_number, "919876543210")
        req.type(R.id.ed_amount, "5")
        // The amount is checked as it is typed: 5 is below the minimum of 10, so the error shows
        // before any send.
        assertEquals("Minimum amount allowed 10", req.error(R.id.amount_layout))
        req.click(R.id.send_now)
        // Idling the main looper lets any dialog transaction posted by the click complete, so the
        // null check below means something.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(req.supportFragmentManager.findFragmentByTag(ConfirmationDialog.TAG))
        assertEquals("Minimum amount allowed 10", req.error(R.id.amount_layout))
        req.type(R.id.ed_amount, "200")
        req.click(R.id.send_now)
        val confirm = req.shown(ConfirmationDialog.TAG)
        assertEquals(listOf("prepaid", "Confirm"), listOf(R.id.confirm_type, R.id.confirm_action).map { confirm.findViewById<TextView>(it).text.toString() })
        confirm.findViewById<View>(R.id.confirm_action).performClick()
        waitForToast("Request has been sent successfully!")
        // Stored under service "91", with 200 as 20_000 hundredths; no PIN dialog appeared on this
        // path.
        backend.state.requests.single().let { assertEquals("91" to 20_000L, it.service to it.amount) }
    }

    @Test
    fun findErrorReadsFlashesThenNumberAndAmountErrors() {
        // A running activity is needed only as the receiver of the findError extension below.
        val activity = launch(LoginActivity::class.java)
        // Parses the JSON with Gson into FlexiRequestResponse and wraps it in a successful
        // Retrofit Response before calling findError.
        fun error(json: String) = with(activity) { Response.success(Gson().fromJson(json, FlexiRequestResponse::class.java)).findError() }
        // form("amount") yields {"form":{"children":{"amount":{"errors":["bad amount"]}}}}, with
        // one "bad <name>" error per field.
        fun form(vararg f: String) = """{"form":{"children":{${f.joinToString(",") { "\"$it\":{\"errors\":[\"bad $it\"]}" }}}}}"""
        // A flash error is returned as it is; otherwise the mobileNumber and amount errors are
        // joined by a newline in that order, an info flash is ignored, and with no errors the
        // result is "".
        assertEquals("Invalid PIN", error("""{"flashes":{"error":["Invalid PIN"]}}"""))
        assertEquals("bad mobileNumber\nbad amount", error(form("mobileNumber", "amount")))
        assertEquals("bad mobileNumber", error(form("mobileNumber")))
        assertEquals("bad amount", error(form("amount")))
        // drop(1) removes the form JSON's leading brace, so it joins the flashes object into one
        // document.
        assertEquals("bad amount", error("{\"flashes\":{\"info\":[\"Saved\"]}," + form("amount").drop(1)))
        assertEquals("", error("""{"success":false}"""))
    }

    @Test
    fun mobileNumbersMustStartWithAnAllowedPrefix() {
        // A TextInputEditText is added so that editText is not null and the validator can set
        // error on the layout.
        val layout = TextInputLayout(launch(LoginActivity::class.java)).apply { addView(TextInputEditText(context)) }
        fun check(number: String, prefix: String?) = layout.run {
            editText!!.setText(number)
            // 11 is the required length; the return value is ignored here and only the error text
            // is read.
            ValidationUtility.isValidMobileNumber(this, KnownServices.flexiload, prefix, 11)
            error?.toString()
        }
        // With a prefix list the number must start with one of its comma-separated entries; with
        // null, the allowed range is 012 - 019, so 019 passes and 011 fails.
        assertEquals(null, check("01712345678", "013,017"))
        assertEquals("Mobile number must start with 013,017", check("01912345678", "013,017"))
        assertEquals(null, check("01912345678", null))
        assertEquals("Mobile number must start with 012 - 019", check("01112345678", null))
        // With the length argument left out, India Mobile and prefix 91 accept this 12-digit
        // number.
        assertEquals(true, ValidationUtility.isValidMobileNumber(layout.apply { editText!!.setText("919876543210") }, "India Mobile", "91"))
    }

    @Test
    fun servicesAreGroupedIntoTilesOfTheDefaultCountry() {
        // Only the is_default country counts as home for makeServiceList.
        val bd = Country().apply { id = 1; is_default = true }
        val abroad = Country().apply { id = 2 }
        fun svc(id: String, where: Country, topUp: Boolean = false, banking: Boolean = false) = Service().apply {
            this.id = id; name = id; country = where; is_mobile_top_up = topUp; is_mobile_banking = banking
        }
        val names = { l: List<Service> -> l.map { it.name } }
        val all = { listOf(svc("47001", bd, topUp = true), svc("x1", bd, topUp = true), svc("bkash", bd, banking = true),
            svc("Zed", bd), svc("91", abroad), svc("a1", abroad, topUp = true), svc("a2", abroad, banking = true)) }
        // Home services collapse into tiles: top-ups under "Flexiload", banking under "Mobile
        // Banking" and others by their own name, with "Global" last.
        assertEquals(listOf("Flexiload", "Mobile Banking", "Zed", "Global"), names(KnownServices.makeServiceList(all())))
        // Passing false leaves out the Global tile.
        assertEquals(listOf("Flexiload", "Mobile Banking", "Zed"), names(KnownServices.makeServiceList(all(), false)))
        // For the foreign country, its plain service keeps its name, its banking service becomes a
        // "Mobile Banking" tile and its top-up a1 adds no tile.
        assertEquals(listOf("91", "Mobile Banking"), names(KnownServices.makeCountryServiceList(all(), abroad)))
    }
}
