/*
 * Exercises reseller management reached from the dashboard menu: listing and filtering, details,
 * add and edit forms, payments and returns with their history, and per-reseller rates, all checked
 * against AppTestBase's backend state. resellers() signs in and waits for the two dealers. pick()
 * taps a row and picks an options-dialog entry: here 0 payment, 1 history, 2 edit, 3 rates and 4
 * details. Fragments are found by tag, and their dialogs through the owner's childFragmentManager.
 * pauseResume() and detach/attach check that recreated views lose or duplicate nothing.
 */
package com.zaltavio.app.ezzerecharge

import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.adapter.RatesListAdapter
import com.zaltavio.app.ezzerecharge.adapter.ResellerAdapter
import com.zaltavio.app.ezzerecharge.screen.ResellerActivity
import com.zaltavio.app.ezzerecharge.utils.RandomUtils
import com.zaltavio.app.ezzerecharge.utils.applyDecimalFormatting
import com.zaltavio.app.ezzerecharge.utils.getMap
import com.zaltavio.app.ezzerecharge.utils.toDoubleWithPrecision
import com.zaltavio.app.ezzerecharge.viewholder.MenuViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ResellerTest : AppTestBase() {

    /** Dashboard menu -> Reseller, with the list (the admin's level-2 resellers) loaded. */
    private fun resellers(): ResellerActivity {
        val dashboard = signIn()
        val menu = dashboard.findViewById<RecyclerView>(R.id.menuRecyclerView)
        (menu.findViewHolderForAdapterPosition(4) as MenuViewHolder).menuItemBinding.cardLayout.performClick()
        val screen = next(dashboard, ResellerActivity::class.java)
        // Usernames are shown capitalised (Dealer01), while the backend lookups below use lower
        // case (dealer01).
        waitFor("reseller list") { rows(screen, R.id.user) == listOf("Dealer01", "Dealer02") }
        return screen
    }

    /**
     * The list is measured and laid out by hand in a 1000 by 5000 box so its rows exist as child
     * views before they are read; the rates test checks a row's width of 1000 against this.
     */
    private fun laidOut(rv: RecyclerView) = rv.apply { measure(0, 0); layout(0, 0, 1000, 5000) }

    private fun row(rv: RecyclerView, i: Int): View = laidOut(rv).getChildAt(i)

    /**
     * Reads the text of the given view from each child in order, e.g. ["Dealer01", "Dealer02"] for
     * R.id.user.
     */
    private fun rows(a: ResellerActivity, id: Int) =
        laidOut(a.findViewById(R.id.recycler_view)).run { (0 until childCount).map { getChildAt(it).text(id) } }

    /** Taps the reseller's row and picks an entry of the options dialog. */
    private fun pick(a: ResellerActivity, username: String, option: Int) {
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view)
        // The row is found by the username's index among the laid-out rows.
        rv.getChildAt(rows(a, R.id.user).indexOf(username)).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, option, 0)
        // Idling runs the work that the chosen option posted, such as showing a dialog fragment.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A fragment tagged "FragmentActivity" is treated as the loading indicator; its absence means
     * no request is in progress.
     */
    private fun loading(a: ResellerActivity) = a.supportFragmentManager.findFragmentByTag("FragmentActivity") != null

    private fun frag(a: ResellerActivity, tag: String): Fragment {
        // Waits for the view, not just the fragment, so callers may call requireView.
        waitFor(tag) { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return a.supportFragmentManager.findFragmentByTag(tag)!!
    }

    /**
     * Dialogs are children of the fragment that opens them, so they are looked up in its
     * childFragmentManager; the cast throws if the tag is absent.
     */
    private fun dialog(f: Fragment, tag: String) = (f.childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    /** Paused and resumed, as when the user leaves the app and comes back. */
    private fun pauseResume(f: Fragment) = listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED).forEach {
        // Capping at STARTED pauses a resumed fragment and raising it to RESUMED resumes it;
        // commitNow applies each step before the next.
        f.parentFragmentManager.beginTransaction().setMaxLifecycle(f, it).commitNow()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun View.field(id: Int) = findViewById<TextInputLayout>(id)

    private fun View.pin(pin: String) {
        type(R.id.pin, pin)
        click(R.id.submit)
    }

    /** Opens the add form and types the username. */
    private fun addForm(a: ResellerActivity, username: String): Fragment {
        // The add button sits on the list fragment; the form is then found by its own tag.
        frag(a, "ResellerListFragment").requireView().click(R.id.add_reseller)
        val add = frag(a, "AddEditResellerFragment")
        add.requireView().field(R.id.user_name_layout).editText!!.setText(username)
        return add
    }

    @Test
    fun listFilterDetailsAddAndEdit() {
        val a = resellers()
        val filters = frag(a, "ResellerListFragment").requireView()
        filters.type(R.id.username_filter, "DEALER01")
        // The username filter ignores case: DEALER01 matches Dealer01.
        waitFor("username filter") { rows(a, R.id.user) == listOf("Dealer01") }
        filters.type(R.id.mobile_filter, "0191")
        // The mobile filter 0191 keeps only Dealer02; clearing it brings both rows back.
        waitFor("mobile filter") { rows(a, R.id.user) == listOf("Dealer02") }
        filters.type(R.id.mobile_filter, "")
        waitFor("whole list") { rows(a, R.id.user).size == 2 }

        pick(a, "Dealer01", 4)
        val details = dialog(frag(a, "ResellerListFragment"), "DetailsDialog")
        // The details show the name, a credit limit of 100000 and level 2.
        assertEquals(listOf("Dealer01", "100000", "2"), listOf(R.id.name, R.id.credit_limit, R.id.level).map { details.text(it) })

        val add = addForm(a, "shop")
        val form = add.requireView()
        // With "shop", four characters, the field shows its error as the name is typed.
        assertEquals("Username must contain 5 digits", form.field(R.id.user_name_layout).error)
        // The form comes prefilled with a pin and password; they are kept to check that the
        // created account gets exactly these.
        val pin = form.text(R.id.pin)
        val password = form.field(R.id.password_layout).editText!!.text.toString()
        val boxes = form.findViewById<LinearLayout>(R.id.check_box_container).childCount
        pauseResume(add)
        // After pause and resume the container must hold the same number of boxes, not a second
        // set.
        assertEquals(boxes, form.findViewById<LinearLayout>(R.id.check_box_container).childCount)
        form.click(R.id.personal_information)
        idle()
        dialog(add, "PersonalInfoDialog").apply {
            type(R.id.full_name, "Shop Owner")
            type(R.id.mobile, "01712345678")
            click(R.id.submit)
        }
        // Typing and then clearing the starting balance leaves it empty.
        form.field(R.id.starting_balance_layout).editText!!.apply { setText("500"); setText("") }
        form.click(R.id.submit)
        // The four-character name is refused with a toast, and no account is created.
        waitForToast("Username must have at least 5 characters")
        assertNull(backend.state.account("shop"))

        form.field(R.id.user_name_layout).editText!!.setText("shop01")
        form.field(R.id.starting_balance_layout).editText!!.setText("500")
        form.click(R.id.submit)
        idle()
        dialog(add, "PinConfirmationDialog").pin("1234")
        waitForToast("Reseller initial payment created successfully.")
        val shop = backend.state.account("shop01")!!
        assertEquals(listOf(pin, password, "Shop Owner", "01712345678"), listOf(shop.pin, shop.password, shop.fullName, shop.phoneNumber))
        // The starting balance of 500 becomes 50,000 hundredths on shop01 and is taken from
        // admin1: 10,000,000 - 50,000.
        assertEquals(50000L, shop.balance)
        assertEquals(10000000L - 50000, backend.state.account("admin1")!!.balance)
        // The refreshed list shows shop01 as Shop01.
        waitFor("list with the new reseller") { rows(a, R.id.user).contains("Shop01") }

        pick(a, "Dealer01", 2)
        // The edit screen is tagged by its title, "Edit reseller".
        val edit = frag(a, "Edit reseller").requireView()
        assertEquals("Dealer One", edit.text(R.id.full_name))
        edit.type(R.id.full_name, "Dealer Uno")
        edit.click(R.id.submit)
        waitForToast("Reseller details updated successfully")
        assertEquals("Dealer Uno", backend.state.account("dealer01")!!.fullName)
    }

    /**
     * Holds the first list entry seen before a payment; paid() waits until the adapter holds a
     * different instance, which shows the list was reloaded.
     */
    private var listBefore: Any? = null

    private fun listed(a: ResellerActivity) = (a.findViewById<RecyclerView>(R.id.recycler_view).adapter as ResellerAdapter).resellerList.first()

    /**
     * The payment dialog has two steps: the first submit shows second_layout with the amount
     * echoed, then the PIN and a second submit send it; option 0 is a payment and 1 a return.
     */
    private fun pay(a: ResellerActivity, amount: String, option: Int, pin: String): View {
        listBefore = listed(a)
        pick(a, "Dealer01", 0)
        val d = dialog(frag(a, "ResellerListFragment"), "PaymentDialog")
        d.type(R.id.amount, amount)
        d.findViewById<RadioGroup>(R.id.payment_choices_option).getChildAt(option).performClick()
        d.click(R.id.submit)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.second_layout).visibility)
        assertEquals(amount, d.text(R.id.amount_tv))
        d.type(R.id.pin_layout, pin)
        d.click(R.id.submit)
        return d
    }

    private fun paid(a: ResellerActivity, balance: Long) {
        // Waits for the dialog to close before reading dealer01's balance in hundredths.
        waitFor("payment dialog closed") { frag(a, "ResellerListFragment").childFragmentManager.findFragmentByTag("PaymentDialog") == null }
        assertEquals(balance, backend.state.account("dealer01")!!.balance)
        waitFor("list refreshed") { listed(a) !== listBefore }
    }

    @Test
    fun paymentReturnAndHistory() {
        val a = resellers()
        val d = pay(a, "500", 0, "12")
        idle()
        // The two-digit PIN is refused locally and the dialog stays open for a retry.
        assertEquals("pin must contain 4 digits", d.findViewById<EditText>(R.id.pin_layout).error)
        d.type(R.id.pin_layout, "1234")
        d.click(R.id.submit)
        waitForToast("Payment created successfully.")
        // dealer01 starts at 500,000 hundredths; paying 500 raises it to 550,000.
        paid(a, 550000)
        // A return of 200 is labelled "Return" and lowers the balance to 530,000.
        assertEquals("Return", pay(a, "200", 1, "1234").text(R.id.payment_type))
        paid(a, 530000)

        pick(a, "Dealer01", 1)
        // The history lists the newest first, the return R and then the payment P, with amounts
        // shown as 200.0 and 500.0.
        waitFor("history") { rows(a, R.id.icon) == listOf("R", "P") }
        assertEquals(listOf("200.0", "500.0"), rows(a, R.id.amount))
        val shown = a.findViewById<RecyclerView>(R.id.recycler_view).adapter
        pauseResume(frag(a, "PaymentHistoryFragment"))
        // After pause and resume the history is fetched again into a new adapter with the same
        // rows.
        waitFor("history again") { a.findViewById<RecyclerView>(R.id.recycler_view).adapter !== shown }
        assertEquals(listOf("R", "P"), rows(a, R.id.icon))
        a.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        idle()
        val h = (a.supportFragmentManager.findFragmentByTag("PaymentHistoryDialog") as DialogFragment).requireView()
        // The return's detail shows the balance after it: 530,000 hundredths as 5300.0.
        assertEquals(listOf("Return", "200.0", "5300.0"), listOf(R.id.type, R.id.amount, R.id.balance).map { h.text(it) })
    }

    @Test
    fun ratesViewEditAndUpdate() {
        val a = resellers()
        // With dealer02's rates emptied, the rates option only toasts and ends with no progress
        // shown.
        backend.state.account("dealer02")!!.rates.clear()
        pick(a, "Dealer02", 3)
        waitForToast("No available rates for this reseller")
        waitFor("progress hidden") { !loading(a) }
        pick(a, "Dealer01", 3)
        val rates = frag(a, "RatesFragment")
        // Detaching and reattaching recreates the fragment's view; the new list must still hold
        // all 11 rows.
        a.supportFragmentManager.run { beginTransaction().detach(rates).commitNow(); beginTransaction().attach(rates).commitNow() }
        val rv = rates.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(11, rv.adapter!!.itemCount)
        // Row 0 is the header and row 1 is GP; a stored commission of 0.015 is shown as the
        // percentage 1.5.
        assertEquals(listOf("GP", "013,017", "1", "1.5", "0"), listOf(R.id.name, R.id.prefix, R.id.rate, R.id.commission, R.id.charge).map { row(rv, 1).text(it) })
        rv.getChildAt(1).performClick()
        idle()
        val e = dialog(rates, "PaymentDialog")
        // The edit dialog is prefilled with 1.5; an empty field or a lone "." is refused as blank.
        assertEquals("1.5", e.text(R.id.commission))
        e.type(R.id.commission, "")
        e.click(R.id.submit)
        assertEquals("This field cannot be blank", e.findViewById<EditText>(R.id.commission).error)
        e.type(R.id.commission, ".")
        e.click(R.id.submit)
        assertEquals("This field cannot be blank", e.findViewById<EditText>(R.id.commission).error)
        e.type(R.id.commission, "2.5")
        e.click(R.id.submit)
        idle()
        // Saving 2.5 changes only the row shown; the backend keeps 0.015 until the rates are sent
        // with a valid PIN below.
        assertEquals("2.5", row(rv, 1).text(R.id.commission))

        for (pin in listOf("9999", "1234")) {
            rates.requireView().click(R.id.update_rates_btn)
            idle()
            dialog(rates, "PinConfirmationNewDialog").pin(pin)
            waitForToast(a.getString(if (pin == "1234") R.string.rates_updated_successfully else R.string.some_thing_went_wrong))
            // With PIN 9999 the update fails and 0.015 remains; with 1234 the commission becomes
            // 0.025, i.e. 2.5 percent as a fraction; the 1e-9 delta absorbs floating-point error.
            assertEquals(if (pin == "1234") 0.025 else 0.015, backend.state.account("dealer01")!!.rates[0].commission_pct, 1e-9)
        }
        // the header is as wide as the list; a row collapsed for a disabled service, reused for GP, is shown again
        assertEquals(1000, row(rv, 0).width)
        // Disabling service 47002 makes its row, adapter position 2, collapse when bound.
        a.services.first { it.id == "47002" }.enabled = false
        val adapter = rv.adapter as RatesListAdapter
        // One holder is bound first to the disabled row and then to GP, as recycling would do.
        val reused = adapter.createViewHolder(rv, 1).also { adapter.bindViewHolder(it, 2); adapter.bindViewHolder(it, 1) }
        // After rebinding for GP, the row's layout params must be back to full width and wrap
        // height.
        assertEquals(MATCH_PARENT to WRAP_CONTENT, reused.itemView.layoutParams.run { width to height })
    }

    /** The add form's field rules, the PIN dialog's length check, the server's errors on the PIN path and an expired session. */
    @Test
    fun addFormRulesAndServerErrorsOnThePinPath() {
        // randomPin passes validRegex, randomNumericPin is exactly four digits, 1000 randomPin
        // values are all distinct and five numeric PINs are not all equal.
        assertTrue(ValidationUtility.validRegex(RandomUtils.randomPin))
        assertTrue(RandomUtils.randomNumericPin.matches(Regex("\\d{4}")))
        assertEquals(1000, List(1000) { RandomUtils.randomPin }.toSet().size)
        assertTrue(List(5) { RandomUtils.randomNumericPin }.toSet().size > 1)
        val a = resellers()
        // dealer01 already exists, so the server later rejects this username.
        val add = addForm(a, "dealer01")
        val form = add.requireView()
        val password = form.field(R.id.password_layout)
        val rules = mapOf(
            "Abc1" to "password must contain 8 digits",
            "abcdefg1" to "Password must contain mix of capital letters, small letters, numbers and symbols.",
            "ABCDEFGH" to "Password must contain mix of capital letters, small letters, numbers and symbols.",
            "Abcdefg1" to null
        )
        // The text is passed as the assertion message so that a failure names the input;
        // "Abcdefg1" is accepted even though it has no symbol.
        rules.forEach { (text, error) -> password.editText!!.setText(text); assertEquals(text, error, password.error) }
        form.type(R.id.pin, "12")
        // The pin field checks its length as it is typed.
        assertEquals("pin must contain 4 digits", form.field(R.id.pin_layout).error)
        form.field(R.id.starting_balance_layout).editText!!.setText("500")
        form.click(R.id.submit)
        idle()
        val pinDialog = dialog(add, "PinConfirmationDialog")
        pinDialog.pin("12")
        assertEquals(a.getString(R.string.pin_code_error), pinDialog.findViewById<EditText>(R.id.pin).error)
        pinDialog.pin("1234")
        // The request reaches the server, whose two errors, for the form's PIN 12 and the taken
        // name, arrive joined by a newline in one toast.
        waitForToast("PIN must have 4 digits\nUsername is already taken")
        // Nothing was charged to admin1.
        assertEquals(10000000L, backend.state.account("admin1")!!.balance)
        waitFor("progress hidden") { !loading(a) }

        // With the token set to "expired", going back and tapping add again leads to the
        // session-expired toast.
        a.user.token = "expired"
        a.onBackPressed()
        frag(a, "ResellerListFragment").requireView().click(R.id.add_reseller)
        waitForToast("Your session has been expired.")
    }

    /** Answers that come after their screen was left, and a history refreshed offline. */
    @Test
    fun lateAnswersAndOfflineHistory() {
        val a = resellers()
        // The three screen changes run while the test holds backend.state's monitor, with sleeps
        // between them; afterwards the list must still show both dealers, so answers for screens
        // already left must not disturb the one shown.
        synchronized(backend.state) {
            pick(a, "Dealer02", 0)
            dialog(frag(a, "ResellerListFragment"), "PaymentDialog").click(R.id.cancel) // the list asks again
            Thread.sleep(300)
            pick(a, "Dealer02", 1) // the history replaces the list before its answer
            Thread.sleep(300)
            a.onBackPressed() // and the list the history before its answer
            idle()
        }
        waitFor("reseller list") { rows(a, R.id.user) == listOf("Dealer01", "Dealer02") }
        pick(a, "Dealer02", 1)
        val history = frag(a, "PaymentHistoryFragment")
        val empty = history.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutEmpty)
        waitFor("empty history") { empty.visibility == View.VISIBLE }
        // With the backend stopped, a manual refresh of the empty history must still end and turn
        // the spinner off.
        backend.stop()
        empty.isRefreshing = true
        (history as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("refresh stopped") { !empty.isRefreshing }
    }

    @Test
    fun decimalFormattingOfRates() {
        // 0.015 * 100 is not exactly 1.5 in binary floating point yet shows as "1.5"; at most five
        // decimals are kept with rounding, whole numbers lose ".0" and get no grouping, and null
        // gives "".
        assertEquals("1.5", (0.015 * 100).applyDecimalFormatting())
        assertEquals("1", 1.0.applyDecimalFormatting())
        assertEquals("0.12346", 0.123456.applyDecimalFormatting())
        assertEquals("1450", 1450.0.applyDecimalFormatting())
        assertEquals("5", 5.toDoubleWithPrecision())
        assertEquals("", (null as Double?).applyDecimalFormatting())
    }

    @Test
    fun enabledFlagOfEachChildIsKept() {
        // Each child holds "enabled" as a one-element list of {"value": flag} under "children";
        // getMap must reduce each child to {"enabled": flag}, keeping their order.
        fun child(on: Boolean) = hashMapOf("children" to hashMapOf("enabled" to arrayListOf<Any>(hashMapOf("value" to on))))
        assertEquals(listOf(mapOf("enabled" to true), mapOf("enabled" to false)), arrayListOf<Any>(child(true), child(false)).getMap())
    }
}
