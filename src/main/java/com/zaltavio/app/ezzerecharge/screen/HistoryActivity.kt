/*
 * Shows one of several report screens, chosen by the name of the Service passed in the intent:
 * transaction history, pending history with a 20-second auto-refresh, cost and profit, balance
 * report, or total report. Each screen sends an authenticated Retrofit request with user.token and
 * fills a RecyclerView or text fields from the response. usageBody holds the filter criteria that
 * the cost-and-profit and total-report requests read. isRefreshCall decides whether a request
 * shows the progress dialog or the swipe indicator. For the total report, the first response
 * triggers the reseller list request, and the criteria views are built only after resellerList is
 * filled.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.app.DatePickerDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.internal.LinkedTreeMap
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.HistoryAdapter
import com.zaltavio.app.ezzerecharge.adapter.TotalUsagesAdapter
import com.zaltavio.app.ezzerecharge.adapter.UsagesAdapter
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.model.Usage
import com.zaltavio.app.ezzerecharge.model.body.UsageBody
import com.zaltavio.app.ezzerecharge.model.response.BalanceReportResponse
import com.zaltavio.app.ezzerecharge.model.response.HistoryResponse
import com.zaltavio.app.ezzerecharge.model.response.Item
import com.zaltavio.app.ezzerecharge.model.response.ResellerListResponse
import com.zaltavio.app.ezzerecharge.model.response.UsageResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.utils.applyText
import com.zaltavio.app.ezzerecharge.utils.textColor
import com.zaltavio.app.qreader.ParentActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callbacks from enqueue run on Android's main thread, so they update views and fields directly.
 * All state below is shared between the request methods and their callbacks.
 */
class HistoryActivity : ParentActivity() {
    /**
     * Filled in onCreate from the intent extras. Its name selects which request and which views
     * this screen uses.
     */
    var service: Service? = null
    var serviceName: String? = null
    /**
     * Swipe refresh and the auto-refresh loop set this to true, and nothing here sets it back to
     * false. After the first refresh, later history, pending and cost calls stop the swipe
     * indicator instead of showing and hiding the progress dialog.
     */
    var isRefreshCall = false
    /**
     * Replaced by each cost-and-profit response, then padded in place by createHeader before it
     * goes to UsagesAdapter.
     */
    var usages = ArrayList<Usage>()
    /**
     * Holds the filter criteria. The total report sends createdOnFrom, createdOnTo and user, and
     * cost and profit sends the dates and report_type. Until a filter is applied, the UsageBody
     * defaults are sent.
     */
    var usageBody = UsageBody()
    /**
     * Holds the last total-report response. initializeViews reads both its totals and its usages
     * list.
     */
    var usageResponse = UsageResponse()
    /**
     * Stays true until the reseller list loads once. While true, a total-report response is routed
     * through fetchResellers instead of being drawn directly.
     */
    var shouldFetchResellers = true
    /**
     * Assigned only in fetchResellers. setUpCriteria and the reseller spinner listener read it, so
     * they may run only after that request succeeds.
     */
    lateinit var resellerList: ArrayList<LinkedTreeMap<String, Any>>
    /**
     * Bound to the looper of the thread that creates the activity. It only carries the
     * auto-refresh runnable, which onDestroy clears.
     */
    private val handler = Handler()
    /**
     * Hands the root view of the history list's hierarchy to ParentActivity's overload.
     */
    override fun setChildView() {
        val layout = findViewById<RecyclerView>(R.id.historyRecyclerView)
        setChildView(layout.getRootView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        setSupportActionBar(findViewById(R.id.history_toolbar))
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setDisplayShowHomeEnabled(true)
        val extras = getIntent().getExtras()
        // The intent must carry a Service under SERVICE_OBJECT_KEY. If the extras are missing,
        // null reaches the non-null cast and it throws.
        service = extras?.getSerializable(GlobalVariables.SERVICE_OBJECT_KEY) as Service
        getSupportActionBar()?.setTitle(service!!.getName())
        // A swipe repeats the same dispatch as the first load. The balance and total reports stop
        // the swipe indicator at once because they use the progress dialog. Cost and profit is
        // called with its default false, so a swipe rebuilds its filter fields.
        findViewById<SwipeRefreshLayout>(R.id.historySwipeRefreshLayout)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    public override fun onRefresh() {
                        // Set before dispatching so the history, pending and cost callbacks end by
                        // stopping the swipe indicator instead of hiding a dialog that was never
                        // shown.
                        isRefreshCall = true
                        if (service!!.getName() == KnownServices.history) {
                            historyCall()
                        } else if (service!!.getName() == "Cost & Profit") {
                            costProfitCall()
                        } else if (service!!.getName() == "Balance Report") {
                            findViewById<SwipeRefreshLayout>(R.id.historySwipeRefreshLayout).setRefreshing(false)
                            balanceStatusQuery()
                        } else if (service!!.getName() == "Total Report") {
                            findViewById<SwipeRefreshLayout>(R.id.historySwipeRefreshLayout).setRefreshing(false)
                            // Passing true resets usageResponse before the request, and
                            // getTotalReport shows its own progress dialog.
                            getTotalReport(true)
                        } else {
                            pendingHistoryCall()
                        }
                    }
                })
        // KnownServices.history is compared with a constant, while the other reports are matched
        // by literal names. Any name that matches none of them gets the pending history.
        if (service!!.getName() == KnownServices.history) {
            historyCall()
        } else if (service!!.getName() == "Cost & Profit") {
            costProfitCall()
        } else if (service!!.getName() == "Balance Report") {
            balanceStatusQuery()
        } else if (service!!.getName() == "Total Report") {
            getTotalReport()
        } else {
            pendingHistoryCall()
        }
    }

    // reloads the pending history every 20 seconds
    private fun doTheAutoRefresh() {
        // Each tick runs pendingHistoryCall with the progress dialog suppressed.
        isRefreshCall = true
        // The runnable schedules the next tick by calling doTheAutoRefresh again, so one chain
        // keeps running until onDestroy removes it. Only a pending response that succeeds while
        // isRefreshCall is still false starts a chain.
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The layout is looked up as nullable, and the indicator is switched on so the
                // user sees the background reload.
                val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.historySwipeRefreshLayout)
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true)
                }
                pendingHistoryCall()
                doTheAutoRefresh()
            }
        }, 20000)
    }

    private fun getTotalReport(isRefresh: Boolean = false) {
        // Unlike the other list requests, the progress dialog is shown on every call, including
        // refreshes.
        showProgress()
        // A refresh discards the previous totals before the request is sent.
        if (isRefresh) usageResponse = UsageResponse()
        // The dates and user come from usageBody. On the first load these are defaults, and
        // afterwards they are whatever the criteria views last stored.
        RestClient.getRestAuthenticatedAdapter(user.token).totalUsageRequest(usageBody.createdOnFrom,
                usageBody.createdOnTo, usageBody.user).enqueue(object : Callback<UsageResponse> {
            public override fun onFailure(call: Call<UsageResponse>, t: Throwable) {
                hideProgress()
                onFailureResponse(t)
            }

            public override fun onResponse(call: Call<UsageResponse>, response: Response<UsageResponse>?) {
                if (response != null) {
                    if (response.body() != null) {
                        // On the first success the response is stored and fetchResellers takes
                        // over, hiding the dialog and building the criteria views. Later successes
                        // redraw with isRefresh true, so the criteria views are not rebuilt.
                        if (shouldFetchResellers) {
                            usageResponse = response.body()!!
                            fetchResellers()
                        } else {
                            usageResponse = response.body()!!
                            hideProgress()
                            initializeViews(true)
                        }
                    } else {
                        hideProgress()
                        // A null body shows a fixed message here instead of going through
                        // handleErrorBody.
                        showMessage("Something went Wrong!")
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    private fun fetchResellers(refreshCall: Boolean = false) {
        // Asks for resellers one level below the signed-in user, so level 3 requests level 2. If
        // the account info, user or level is null, the method returns before sending anything.
        val resellerLevel = (user.accountInfo?.user?.level ?: return) - 1
        RestClient.getRestAuthenticatedAdapter(user.token).resellerList(resellerLevel).enqueue(object : Callback<ResellerListResponse> {
            public override fun onFailure(call: Call<ResellerListResponse>, t: Throwable) {
                hideProgress()
                onFailureResponse(t)
            }

            public override fun onResponse(call: Call<ResellerListResponse>, response: Response<ResellerListResponse>) {
                hideProgress()
                if (response.body() != null) {
                    val resellerListResponse = response.body()
                    // Each reseller is read as a generic map keyed by JSON field name; only id and
                    // username are used later.
                    resellerList = resellerListResponse!!.items!! as ArrayList<LinkedTreeMap<String, Any>>
                    // Clearing the flag means later total-report responses are drawn directly,
                    // without fetching resellers again.
                    shouldFetchResellers = false
                    // Passing false makes initializeViews run setUpCriteria, which fills the
                    // reseller spinner from the list just stored.
                    initializeViews(false)
                } else {
                    handleErrorBody(response.errorBody())
                }
            }
        })
    }

    private fun initializeViews(isRefresh: Boolean) {
        // The filter views and their listeners are built only on the first draw. A refresh keeps
        // the user's chosen dates and reseller.
        if (!isRefresh) setUpCriteria()
        // Amounts arrive in hundredths and are formatted with the default locale, so totalReceived
        // 12345 shows as 123.45.
        findViewById<TextView>(R.id.total_recieve_field).applyText(
                String.format("%.2f", (usageResponse.totalReceived / 100.00)))
        findViewById<TextView>(R.id.total_return_field).applyText(
                String.format("%.2f", (usageResponse.totalReturn / 100.00)))
        // The balance is received minus returned, so 12345 and 2345 show as 100.00.
        findViewById<TextView>(R.id.balance_field_).applyText(
                String.format("%.2f", (usageResponse.totalReceived / 100.00 - usageResponse.totalReturn / 100.00)))
        findViewById<RecyclerView>(R.id.totalReportRecyclerView).setLayoutManager(LinearLayoutManager(this))
        // Pads usageResponse.usages in place. Each response brings a new list, so the padding does
        // not build up across refreshes.
        createTotalReportHeader(usageResponse.usages)
        // A new layout manager and adapter are installed on every draw, and the adapter receives
        // the whole response.
        val totalUsagesAdapter = TotalUsagesAdapter(usageResponse, this)
        findViewById<RecyclerView>(R.id.totalReportRecyclerView).setAdapter(totalUsagesAdapter)
    }

    private fun setUpCriteria() {
        // Reveals the total-report container, which is otherwise left as the layout defines it.
        findViewById<ConstraintLayout>(R.id.total_report_constraintLayout).setVisibility(View.VISIBLE)
        findViewById<CardView>(R.id.total_report_card).setVisibility(View.VISIBLE)
        val field_From_Created = findViewById<TextView>(R.id.total_created_from_filter)
        val field_To_Created = findViewById<TextView>(R.id.total_created_to_filter)
        // Both date fields start at today, which matches the dd.MM.yyyy pattern that the filter
        // click parses.
        field_To_Created.setText(SimpleDateFormat("dd.MM.yyyy").format(System.currentTimeMillis()))
        field_From_Created.setText(SimpleDateFormat("dd.MM.yyyy").format(System.currentTimeMillis()))
        // One Calendar is shared by both pickers, so each picker opens on the last date chosen in
        // either field.
        val cal = Calendar.getInstance()
        val fromFilterDateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            field_From_Created.setText(SimpleDateFormat("dd.MM.yyyy").format(cal.time))
        }
        val toFilterDateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            field_To_Created.setText(SimpleDateFormat("dd.MM.yyyy").format(cal.time))
        }
        // The dialog opens when the field gains focus, not when it is clicked. Tapping a field
        // that already has focus does not reopen it.
        field_From_Created.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            public override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    DatePickerDialog(this@HistoryActivity,
                            R.style.DialogTheme,
                            fromFilterDateSetListener,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)).show()
                }
            }
        })
        field_To_Created.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            public override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    DatePickerDialog(this@HistoryActivity,
                            R.style.DialogTheme,
                            toFilterDateSetListener,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)).show()
                }
            }
        })
        // Keyed by id as text, so duplicate ids collapse to one entry. HashMap order is undefined,
        // so the resellers appear in no fixed order.
        val resellersName: MutableMap<String, String?> = HashMap()
        for (reseller in resellerList) {
            val id = reseller.get("id")
            val username = reseller.get("username")
            resellersName.put(id.toString(), username.toString())
        }
        val resellersList: MutableList<String?> = ArrayList(resellersName.values)
        // The two fixed choices sit at positions 0 and 1 ahead of the reseller names. The
        // selection listener recognises them by their text.
        resellersList.add(0, "View All")
        resellersList.add(1, "My Account")
        val adapter = ArrayAdapter<String?>(this, R.layout.support_simple_spinner_dropdown_item, resellersList)
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.reseller_spinner).setAdapter(adapter)
        // Selecting position 0 makes the listener set usageBody.user to null, which means no user
        // filter.
        findViewById<Spinner>(R.id.reseller_spinner).setSelection(0)
        findViewById<Spinner>(R.id.reseller_spinner).setOnItemSelectedListener(resellerSpinnerItemSelected)
        // Both fields are parsed with the same pattern they were filled with, and an unparsable
        // value throws ParseException. The report is then reloaded as a refresh, so the criteria
        // views stay as they are.
        findViewById<TextView>(R.id.total_filter).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                usageBody.createdOnFrom = SimpleDateFormat("dd.MM.yyyy").parse(
                        (findViewById<EditText>(R.id.total_created_from_filter)).getText().toString())
                usageBody.createdOnTo = SimpleDateFormat("dd.MM.yyyy").parse(
                        (findViewById<EditText>(R.id.total_created_to_filter)).getText().toString())
                getTotalReport(true)
            }
        })
    }

    private val resellerSpinnerItemSelected: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        public override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
            findViewById<Spinner?>(R.id.report_type_spinner)?.setSelection(position)
            // The spinner choice only updates usageBody.user, and nothing is requested until the
            // filter is clicked. View All gives null, My Account gives the user's own id, and any
            // other name is matched against the resellers' usernames.
            if ((findViewById<Spinner>(R.id.reseller_spinner)).getSelectedItem() != "View All") {
                if ((findViewById<Spinner>(R.id.reseller_spinner)).getSelectedItem() == "My Account") {
                    usageBody.user = user.accountInfo?.user?.id
                } else {
                    for (i in resellerList.indices) {
                        val reseller = resellerList.get(i)
                        // The id is taken through its text and a Double, so "5.0" becomes 5. If
                        // several resellers share the username, the last match wins.
                        if ((findViewById<Spinner>(R.id.reseller_spinner)).getSelectedItem() == reseller.get("username")) usageBody.user = reseller.get("id").toString().toDouble().toInt()
                    }
                }
            } else {
                usageBody.user = null
            }
        }

        public override fun onNothingSelected(adapterView: AdapterView<*>?) {
        }
    }

    private fun balanceStatusQuery() {
        // Unlike the history requests, this always shows the progress dialog, even when started by
        // a swipe.
        showProgress()
        RestClient.getRestAuthenticatedAdapter(user.token).getBalanceStatus().enqueue(object : Callback<BalanceReportResponse> {
            public override fun onFailure(call: Call<BalanceReportResponse>, t: Throwable) {
                hideProgress()
                onFailureResponse(t)
            }

            public override fun onResponse(call: Call<BalanceReportResponse>, response: Response<BalanceReportResponse>?) {
                if (response != null) {
                    if (response.body() != null) {
                        var balanceResponse = response.body()
                        // The container is made visible only once data has arrived, before the
                        // cards are filled.
                        findViewById<ConstraintLayout>(R.id.payment_transac).setVisibility(View.VISIBLE)
                        // The body was checked for null just above, so the assertion holds here.
                        setUpBalanceCards(balanceResponse!!)
                        hideProgress()
                    } else {
                        hideProgress()
                        handleErrorBody(response.errorBody())
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    private fun setUpBalanceCards(data: BalanceReportResponse) {
        // Each amount is divided by 100 before the conversion to Double and is shown with two
        // decimals in the default locale.
        findViewById<TextView>(R.id.total_collection).applyText(String.format("%.2f", (data.totalCollection / 100).toDouble()))
        findViewById<TextView>(R.id.total_payment).applyText(String.format("%.2f", (data.totalPayment / 100).toDouble()))
        findViewById<TextView>(R.id.total_summary).applyText(String.format("%.2f", (data.totalCollection / 100 - data.totalPayment / 100).toDouble()))
        // The summary is green only when collection is strictly greater than payment, so equal
        // totals show in red.
        if (data.totalCollection > data.totalPayment) {
            findViewById<TextView>(R.id.total_summary).textColor(R.color.colorGreen)
        } else {
            findViewById<TextView>(R.id.total_summary).textColor(R.color.add_employer_red)
        }
        findViewById<TextView>(R.id.current_bal).applyText(String.format("%.2f", (data.myBalance / 100).toDouble()))
        findViewById<TextView>(R.id.downline_balance).applyText(String.format("%.2f", (data.childTotalBalance / 100).toDouble()))
        findViewById<TextView>(R.id.balance_status).applyText(String.format("%.2f", (data.myBalance / 100 - data.childTotalBalance / 100).toDouble()))
        // The same rule applies to the user's own balance compared with the total balance held by
        // the downline.
        if (data.myBalance > data.childTotalBalance) {
            findViewById<TextView>(R.id.balance_status).textColor(R.color.colorGreen)
        } else {
            findViewById<TextView>(R.id.balance_status).textColor(R.color.add_employer_red)
        }
    }

    private fun pendingHistoryCall() {
        // The dialog appears only on the first load. Later ticks and swipes rely on the swipe
        // indicator.
        if (!isRefreshCall) showProgress()
        RestClient.getRestAuthenticatedAdapter(user.token).getPendingHistory().enqueue(object : Callback<HistoryResponse> {
            public override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
                if (!isRefreshCall) {
                    hideProgress()
                }
                onFailureResponse(t)
            }

            public override fun onResponse(call: Call<HistoryResponse>, response: Response<HistoryResponse>?) {
                if (response != null) {
                    if (response.body() != null) {
                        val historyResponse = response.body()
                        val itemList = historyResponse!!.getItems()
                        // makeItemList sets an icon and a status colour on each item before the
                        // list goes to HistoryAdapter.
                        initializeRecyclerView(makeItemList(itemList!!))
                        if (!isRefreshCall) {
                            hideProgress()
                            // The first successful load starts the 20-second refresh chain.
                            // Refreshes skip this branch because isRefreshCall is true by then.
                            doTheAutoRefresh()
                        } else {
                            val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.historySwipeRefreshLayout)
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false)
                            }
                        }
                    } else {
                        // Each outcome ends whichever indicator this call started: the dialog on
                        // the first load, the swipe spinner afterwards.
                        if (!isRefreshCall) {
                            hideProgress()
                        } else {
                            val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.historySwipeRefreshLayout)
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false)
                            }
                        }
                        handleErrorBody(response.errorBody())
                    }
                } else {
                    if (!isRefreshCall) {
                        hideProgress()
                    } else {
                        val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.historySwipeRefreshLayout)
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false)
                        }
                    }
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    private fun makeItemList(itemsList: List<Item>): List<Item> {
        // Changes the items in place and returns the same list, so the caller's items are
        // decorated too.
        for (item in itemsList) {
            try {
                // The service id is mapped to a known service and then to its icon. Any missing
                // step throws at the !! and lands in the catch. If the icon lookup succeeds,
                // icon_id is set before the status lookup runs.
                item.icon_id = KnownServices.getIconOfService(KnownServices.map.get(item.service_id)!!)!!
                item.status_color = KnownServices.statusColor.get(item.status)!!
            } catch (e: Exception) {
                // Example: an unknown service_id throws before icon_id is set, so the item gets
                // the flexiload icon and its status colour, which may be null. If only the status
                // lookup failed, the icon found earlier is kept.
                if (item.icon_id == null) {
                    item.icon_id = R.drawable.flexiload
                    item.status_color = KnownServices.statusColor.get(item.status)
                }
                Log.d(HistoryActivity::class.java.getSimpleName(), e.message + "\n icon id" + item.icon_id + "\n status" + item.status)
            }
        }
        return itemsList
    }

    private fun historyCall() {
        // This mirrors pendingHistoryCall but never starts the auto-refresh chain.
        if (!isRefreshCall) showProgress()
        RestClient.getRestAuthenticatedAdapter(user.token).getHistory().enqueue(object : Callback<HistoryResponse> {
            public override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
                if (!isRefreshCall) {
                    hideProgress()
                }
                onFailureResponse(t)
            }

            public override fun onResponse(call: Call<HistoryResponse>, response: Response<HistoryResponse>?) {
                if (response != null) {
                    if (response.body() != null) {
                        val historyResponse = response.body()
                        val itemList = historyResponse!!.getItems()
                        initializeRecyclerView(makeItemList(itemList!!))
                        if (!isRefreshCall) {
                            hideProgress()
                        } else {
                            val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.historySwipeRefreshLayout)
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false)
                            }
                        }
                    } else {
                        if (!isRefreshCall) {
                            hideProgress()
                        } else {
                            val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.historySwipeRefreshLayout)
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false)
                            }
                        }
                        handleErrorBody(response.errorBody())
                    }
                } else {
                    // A null response hides the dialog whether or not this was a refresh.
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    //this method is being reused in order to refresh the query, for that purpose fist parameter is used as boolean
    private fun costProfitCall(isRefresh: Boolean = false) {
        // Whether a dialog is shown depends on isRefreshCall, while isRefresh only decides whether
        // the filter fields are rebuilt.
        if (!isRefreshCall) showProgress()
        // Sends the dates and report_type from usageBody. The first call goes out with defaults,
        // before the report type spinner has stored a choice.
        RestClient.getRestAuthenticatedAdapter(user.token).usageRequest(usageBody.createdOnFrom, usageBody.createdOnTo,
                usageBody.report_type).enqueue(object : Callback<UsageResponse> {
            public override fun onFailure(call: Call<UsageResponse>, t: Throwable) {
                if (!isRefreshCall) {
                    hideProgress()
                }
                onFailureResponse(t)
            }

            public override fun onResponse(call: Call<UsageResponse>, response: Response<UsageResponse>?) {
                if (response != null) {
                    if (response.body() != null) {
                        // Replaces the stored list, which initReportViews then pads and hands to a
                        // new adapter.
                        usages = response.body()!!.usages
                        initReportViews(isRefresh)
                        if (!isRefreshCall) {
                            hideProgress()
                        } else {
                            val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.historySwipeRefreshLayout)
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false)
                            }
                        }
                    } else {
                        if (!isRefreshCall) {
                            hideProgress()
                        } else {
                            val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.historySwipeRefreshLayout)
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false)
                            }
                        }
                        // A null body shows a fixed message here instead of going through
                        // handleErrorBody.
                        showMessage("Something went Wrong!")
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    private fun initReportViews(isRefresh: Boolean = false) {
        // The filter views and their listeners are built only when isRefresh is false, so the
        // filter button's own reload keeps the user's inputs.
        if (!isRefresh) setUpFilterFields()
        findViewById<RecyclerView>(R.id.historyRecyclerView).setLayoutManager(LinearLayoutManager(this))
        // Pads the usages field in place before it goes to UsagesAdapter.
        createHeader(usages)
        val usagesAdapter = UsagesAdapter(usages, this)
        findViewById<RecyclerView>(R.id.historyRecyclerView).setAdapter(usagesAdapter)
    }

    private fun setUpFilterFields() {
        // Reveals the cost-and-profit filter container.
        findViewById<ConstraintLayout>(R.id.constraintLayout_).setVisibility(View.VISIBLE)
        val field_From_Created = findViewById<TextView>(R.id.created_from_filter)
        val field_To_Created = findViewById<TextView>(R.id.created_to_filter)
        // Only the "to" date is prefilled with today. The "from" field stays empty until a date is
        // picked.
        field_To_Created.setText(SimpleDateFormat("dd.MM.yyyy").format(System.currentTimeMillis()))
        val cal = Calendar.getInstance()
        val fromFilterDateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            field_From_Created.setText(SimpleDateFormat("dd.MM.yyyy").format(cal.time))
        }
        val toFilterDateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            field_To_Created.setText(SimpleDateFormat("dd.MM.yyyy").format(cal.time))
        }
        field_From_Created.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            public override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    DatePickerDialog(this@HistoryActivity,
                            R.style.DialogTheme,
                            fromFilterDateSetListener,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)).show()
                }
            }
        })
        field_To_Created.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            public override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    DatePickerDialog(this@HistoryActivity,
                            R.style.DialogTheme,
                            toFilterDateSetListener,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)).show()
                }
            }
        })
        // The order matters: the selection listener maps positions 0, 1 and 2 through a copy of
        // this same array.
        val reportSpinnerList = arrayOf("My account and Reseller", "Only My Account", "Only Reseller")
        val aa: ArrayAdapter<*> = ArrayAdapter<Any?>(this, R.layout.support_simple_spinner_dropdown_item, reportSpinnerList)
        aa.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.report_type_spinner).setAdapter(aa)
        findViewById<Spinner>(R.id.report_type_spinner).setOnItemSelectedListener(onSpinnerItemSelectedListener)
        // Position 1 is "Only My Account", which the listener stores as my_account for the
        // requests that follow.
        findViewById<Spinner>(R.id.report_type_spinner).setSelection(1)
        findViewById<TextView>(R.id.filter).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                // An empty "from" field becomes null, so the request has no lower date bound. A
                // non-empty value must match dd.MM.yyyy or parse throws.
                usageBody.createdOnFrom = (findViewById<EditText>(R.id.created_from_filter)).getText().toString()
                        .takeIf { it.isNotEmpty() }?.let { SimpleDateFormat("dd.MM.yyyy").parse(it) }
                // The "to" field has no empty check, so its text must parse.
                usageBody.createdOnTo = SimpleDateFormat("dd.MM.yyyy").parse(
                        (findViewById<EditText>(R.id.created_to_filter)).getText().toString())
                // Passing true keeps the filter fields and spinner as the user left them when the
                // results are redrawn.
                costProfitCall(true)
            }
        })
    }

    private val onSpinnerItemSelectedListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        public override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
            findViewById<Spinner?>(R.id.report_type_spinner)?.setSelection(position)
            // Example: position 0 stores "all", position 1 stores "my_account", and position 2,
            // "Only Reseller", stores a single space.
            val spinnerChoices = arrayOf("My account and Reseller", "Only My Account", "Only Reseller")
            if (spinnerChoices[position] == "My account and Reseller") {
                usageBody.report_type = "all"
            } else if (spinnerChoices[position] == "Only My Account") {
                usageBody.report_type = "my_account"
            } else {
                usageBody.report_type = " "
            }
        }

        public override fun onNothingSelected(adapterView: AdapterView<*>?) {
        }
    }

    // pads the list with an empty entry at both ends
    private fun createHeader(usages: ArrayList<Usage>) {
        // The list passed in is padded in place, so its owner holds the padding too, and an empty
        // list becomes two blank entries. Each response brings a new list, so padding does not
        // build up across reloads.
        usages.add(0, Usage())
        usages.add(usages.size, Usage())
    }

    // pads the list with an empty entry at both ends
    private fun createTotalReportHeader(usages: ArrayList<Usage>) {
        // Works the same way on usageResponse.usages, which initializeViews passes in before
        // building TotalUsagesAdapter.
        usages.add(0, Usage())
        usages.add(usages.size, Usage())
    }

    private fun initializeRecyclerView(services: List<Item>) {
        findViewById<RecyclerView>(R.id.historyRecyclerView).setLayoutManager(LinearLayoutManager(this))
        // The adapter gets its own ArrayList copy, and a new adapter and layout manager replace
        // the old ones on each load.
        val historyAdapter = HistoryAdapter(ArrayList(services), this)
        findViewById<RecyclerView>(R.id.historyRecyclerView).setAdapter(historyAdapter)
    }

    override fun onDestroy() {
        // Passing null removes every queued runnable and message, which stops the auto-refresh
        // chain once the screen is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    public override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button, and returning true marks the
        // navigation as handled.
        onBackPressed()
        return true
    }
}
