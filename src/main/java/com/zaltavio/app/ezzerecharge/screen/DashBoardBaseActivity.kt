/*
 * Base dashboard screen that wires the navigation drawer header, a tabbed pager of dashboard,
 * report and menu fragments, and authenticated REST calls for account info, balance, device unlock
 * and one-time codes. Server responses are written into the shared user object, saved to shared
 * preferences, then rendered into header text views. getNavigationItems must run before any header
 * method, because it fills the lateinit header fields. The fragment fields are filled only after
 * getAccountInfo succeeds and builds the pager. The dashboard fragment's view is driven by
 * flipping its packageView and packageDetailsView flags from adapter callbacks and activity
 * results.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.MainNavigationAdapter
import com.zaltavio.app.ezzerecharge.adapter.ServiceAdapter
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.fragments.DashboardFragment
import com.zaltavio.app.ezzerecharge.fragments.MenuFragment
import com.zaltavio.app.ezzerecharge.fragments.ReportFragment
import com.zaltavio.app.ezzerecharge.model.AccountInfo
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.model.User
import com.zaltavio.app.ezzerecharge.model.body.LoginBody
import com.zaltavio.app.ezzerecharge.model.response.AccountBalance
import com.zaltavio.app.ezzerecharge.model.response.LoginResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.qreader.ParentActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class DashBoardBaseActivity: ParentActivity(), ServiceAdapter.ServiceAdapterListener  {

    /**
     * Created in initializeViewPager, so it is only usable after a successful getAccountInfo.
     */
    protected lateinit var mPagerAdapter: MainNavigationAdapter
    /**
     * The three header views are found in the drawer's first header view by getNavigationItems;
     * reading them earlier throws an uninitialized-property exception.
     */
    protected lateinit var headerName: TextView
    protected lateinit var headerBalance: TextView
    protected lateinit var expandItem: ImageView
    /**
     * The fragment references come from the pager adapter in settingFragments. If the adapter
     * returns null for one, that field stays unset.
     */
    protected lateinit var dashboardFragment: DashboardFragment
    protected lateinit var reportFragment: ReportFragment
    protected lateinit var menuFragment: MenuFragment
    override fun setChildView() {
        // Hands the root view of the hierarchy that holds the pager to the parent class's
        // overload.
        setChildView(findViewById<ViewPager>(R.id.pager).rootView)
    }

    protected fun getNavigationItems() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val headerLayout = navigationView.getHeaderView(0)
        headerName = headerLayout.findViewById(R.id.header_name_value)
        headerBalance = headerLayout.findViewById(R.id.header_fund_value)
        expandItem = headerLayout.findViewById(R.id.expand)
    }

    /**
     * Shows the up arrow and hides the balance for VISIBLE, or the down arrow and shows the
     * balance for GONE. Any other value, such as INVISIBLE, leaves both views unchanged.
     */
    protected fun changeView(visibility: Int) {
        when(visibility) {
            View.VISIBLE -> {
                expandItem.background = resources.getDrawable(R.drawable.ic_arrow_drop_up_black_24dp)
                headerBalance.visibility = View.GONE
            }
            View.GONE -> {
                expandItem.background = resources.getDrawable(R.drawable.ic_arrow_drop_down_black_24dp)
                headerBalance.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Requires getNavigationItems to have run first, since setNavigationProfile writes to the
     * header fields.
     */
    protected fun setNavigationBar() {

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // Every selection is checked and closes the drawer, but only the logout item
                // triggers an action.
                menuItem.isChecked = true
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                when(menuItem.itemId) {
                    R.id.logout -> {
                        clearCacheAndLogout()
                        openActivity(LoginActivity::class.java)
                        // Finishing after opening the login screen removes the dashboard from the
                        // back stack.
                        finish()
                    }
                }
                // Returning true tells NavigationView to show the item as selected.
                return true
            }
        })


        navigationView.menu.getItem(0).isChecked = true
        setNavigationProfile()
    }

    protected fun setNavigationProfile() {
        // Name and balance come from the cached user, so the drawer shows the last saved values
        // until updateBalance or getAccountInfo refreshes them.
        headerName.text = user.username?.capitalize()
        user.accountInfo?.balance?.let {
            headerBalance.text = "%.2f".format(it / 100)
        }
    }

    /**
     * lockedStatus maps a username to its stored device key. A non-null entry for the current user
     * means the device is treated as locked. A null username throws at the !! before any lookup.
     */
    fun unlockFromMenu(){
        val lockedStatus: Map<String, String?> = user.lockedStatus
        if (lockedStatus[user.username!!] != null) {
            removeAccountStatus()
        } else {
            showMessage("Your account is already unlocked")
        }
    }

    /**
     * Same lock check as unlockFromMenu, but the locked case requests a one-time code instead of
     * unlocking.
     */
    fun getOtpFroMenu() {
        val lockedStatus: Map<String, String?> = user.lockedStatus
        if (lockedStatus[user.username!!] != null) {
            generateKey()
        } else {
            showMessage("Your device must be locked.")
        }

    }

    /**
     * Refreshes only the balance. It stores the balance on the user, persists it, and writes it to
     * both the drawer header and the dashboard header.
     */
    protected fun updateBalance() {
        val balanceCall = (RestClient.getRestAuthenticatedAdapter(user.token)).updateBalance()
        balanceCall.enqueue(object : Callback<AccountBalance> {
            override fun onFailure(call: Call<AccountBalance>, t: Throwable) {
                onFailureResponse(t)
            }

            override fun onResponse(call: Call<AccountBalance>, response: Response<AccountBalance>?) {
                if (response != null) {
                    val body = response.body()
                    if (body != null) {
                        user.accountInfo?.balance = body.balance
                        saveUserInSharedPreference()
                        // Stored in hundredths, so a balance of 12345 is shown as "123.45".
                        headerBalance.text = "%.2f".format( body.balance/ 100.0)
                        findViewById<TextView>(R.id.header_fund).text = "%.2f".format( body.balance/ 100.0)
                    } else {
                        // A response without a body is treated as an error reply, and its error
                        // body is passed to the shared handler.
                        handleErrorBody(response!!.errorBody()!!)
                    }
                } else {
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    /**
     * Shows progress while loading. On success it stores the account info, persists it, shows the
     * one-time notice, builds the pager and fills the dashboard header. Every branch hides the
     * progress indicator.
     */
    protected fun getAccountInfo() {
        showProgress()
        val accountInfoCall = RestClient.getRestAuthenticatedAdapter(user.token).getAccountInfo()
        accountInfoCall.enqueue(object : Callback<AccountInfo> {
            override fun onFailure(call: Call<AccountInfo>, t: Throwable) {
                hideProgress()
                onFailureResponse(t)
            }

            override fun onResponse(call: Call<AccountInfo>, response: Response<AccountInfo>?) {
                if (response != null) {
                    val body = response.body()

                    if (body != null) {
                        user.accountInfo = body
                        saveUserInSharedPreference()
                        showNoticeDialog()
                        hideProgress()
                        // Runs before setHeaderOnDashboard and before anything touches the
                        // fragment fields, because those fields are only assigned here.
                        initializeViewPager()
                        setHeaderOnDashboard()

                    } else {
                        hideProgress()
                        handleErrorBody(response.errorBody()!!)
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }



    private fun modifyNavigationBar() {
        if(user?.accountInfo?.user?.level == 1) {
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            navigationView.menu.removeItem(2)
        }
    }
    protected fun setHeaderOnDashboard() {
        findViewById<TextView>(R.id.header_name).text = user.username?.capitalize()
        user.accountInfo?.balance?.let {
            findViewById<TextView>(R.id.header_fund).text = "%.2f".format(it / 100)
        }
    }

    /**
     * On success the server's device_locked and device_key replace the user's values. The current
     * user's entry in lockedStatus is overwritten with the returned key before saving.
     */
    protected fun removeAccountStatus() {
        showProgress()
        val unlockCall = RestClient.getRestAuthenticatedAdapter(user.token).removeStatus(makeUnlockObject())
        unlockCall.enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                hideProgress()
                onFailureResponse(t)
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>?) {
                if (response != null) {
                    hideProgress()
                    val body = response.body()
                    if (body != null) {
                        user.device_locked = body.device_locked
                        user.device_key = body.device_key
                        val lockedStatus = user.lockedStatus
                        // This writes through the map held by the user object, so the change is
                        // part of what saveUserInSharedPreference stores.
                        lockedStatus[user.username!!] = body.device_key
                        showMessage("Account unlocked successfully!")
                        saveUserInSharedPreference()
                    } else {
                        handleErrorBody(response!!.errorBody()!!)
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }
    /**
     * The request body is a fresh User carrying only the locally stored device key for the current
     * username and the device name. The local `user` shadows the activity's user, hence the
     * `this.user` reads.
     */
    private fun makeUnlockObject() : User {
        val user = User()
        user.device_key = this.user.lockedStatus[this.user.username]
        user.device_name = this.user.device_name
        return user
    }
    /**
     * Sends the user's pin code and shows the returned code in a large dialog. A response body
     * with a null code throws at the !!.
     */
    private fun generateKey(){
        showProgress()

        val otpCall = RestClient.getRestAuthenticatedAdapter(user.token).generateOTP(
            makeCodeObject()
        )
        otpCall.enqueue(object : Callback<LoginBody> {
            override fun onFailure(call: Call<LoginBody>, t: Throwable) {
                hideProgress()
                onFailureResponse(t)
            }

            override fun onResponse(call: Call<LoginBody>, response: Response<LoginBody>?) {
                if (response != null) {
                    hideProgress()
                    val body = response.body()
                    if (body != null) {
                        showOTPDialog(body.code!!.toString())
                    } else {
                        handleErrorBody(response!!.errorBody()!!)
                    }
                } else {
                    hideProgress()
                    showMessage(getString(R.string.some_thing_went_wrong))
                }
            }
        })
    }

    protected fun showOTPDialog(toShow: String) {
        val dialog = AlertDialog.Builder(this)
            .setIcon(null)
            .setMessage(toShow)
            .setPositiveButton("OK") { _, _ -> }
            .show()
        // The message view can only be looked up after show(), since the dialog inflates its
        // layout when shown. The safe calls cover a missing view.
        val textView = dialog.findViewById<TextView>(android.R.id.message)
        textView?.setTextSize(40F)
        textView?.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
    }

    private fun makeCodeObject(): LoginBody {
        val loginBody= LoginBody()
        // Throws if the user has no pin code, which stops generateKey before any request is made.
        loginBody.code = user.pin_code!!
        return loginBody
    }

    /**
     * Shows latestUpdate only while isFirstTime is set and the text is non-empty. It then clears
     * the flag and persists it, so later calls skip the dialog unless the flag is set again.
     */
    protected fun showNoticeDialog(){
        user.accountInfo?.latestUpdate?.let {
            if(user.isFirstTime && it.isNotEmpty()) {
                AlertDialog.Builder(this)
                    .setIcon(null)
                    .setTitle("Notice")
                    .setMessage(it)
                    .setPositiveButton("OK") { _, _ -> }
                    .show()
                user.isFirstTime = false
                saveUserInSharedPreference()
            }
        }
    }

    private fun initializeViewPager() {
        mPagerAdapter = MainNavigationAdapter(supportFragmentManager)
        val pager = findViewById<ViewPager>(R.id.pager)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        pager.adapter = mPagerAdapter
        // The two listeners sync in both directions: selecting a tab moves the pager, and swiping
        // the pager selects the tab.
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(pager))
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        // Keeps up to three pages on each side alive, so the fragment references taken next are
        // not destroyed while swiping between tabs.
        pager.offscreenPageLimit = 3
        settingFragments()
    }

    private fun settingFragments() {
        mPagerAdapter.getDashboardFragment()?.let {
            dashboardFragment = it
            // Registers this activity with the dashboard fragment so that fragment's callbacks
            // reach onPackageView and handleResponse.
            dashboardFragment.initListener(this)
        }
        mPagerAdapter.getReportFragment()?.let {
            reportFragment = it
        }
        mPagerAdapter.getMenuFragment()?.let {
            menuFragment = it
        }

    }

    /**
     * Flips the dashboard between its service list and package view, and renames the first tab to
     * match. It needs dashboardFragment to be set.
     */
    override fun onPackageView() {
        dashboardFragment.packageView = !dashboardFragment.packageView
        dashboardFragment.updateView(dashboardFragment.packageView)
        updateTabText(dashboardFragment.packageView)

    }

    override fun onPackageDetails(service: Service) {
    }

    /**
     * Only tab 0 is renamed. It shows the upper-cased packages label in package view and the
     * upper-cased dashboard string otherwise. A null KnownServices.packages throws at the !!.
     */
    protected fun updateTabText(packageView: Boolean) {
        if (packageView) {
            val tab = findViewById<TabLayout>(R.id.tabs).getTabAt(0)
            tab?.text = KnownServices.packages!!.toUpperCase()
        } else {
            val tab = findViewById<TabLayout>(R.id.tabs).getTabAt(0)
            tab?.text = getString(R.string.dashboard).toUpperCase()
        }
    }

    /**
     * Flips the details flag and sets packageView to its opposite. For example, details false
     * becomes true and packageView becomes false, then the details for `service` are shown.
     */
    fun handleResponse(service: Service) {
        dashboardFragment.packageDetailsView = !dashboardFragment.packageDetailsView
        dashboardFragment.packageView = !dashboardFragment.packageDetailsView
        dashboardFragment.updateDetailsView(dashboardFragment.packageDetailsView)
        dashboardFragment.showPackageDetails(service)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the matching request and result codes reset the dashboard. Any other result leaves
        // the fragment state as it was.
        if(requestCode==GlobalVariables.REQUEST_ACTIVITY_RC && resultCode== GlobalVariables.RESULT_ACTIVITY_RC) {
            removeTempPackages()
            showServices()
        }
    }

    /**
     * Clears each service's selected package and its loaded package list, so the next visit starts
     * without the earlier choices.
     */
    private fun removeTempPackages() {
        user.accountInfo?.services?.forEach {
            it.selectedPackage = null
        }
        user.accountInfo?.services?.forEach {
            it.packages = null
        }

    }

    /**
     * Sets both flags to false and pushes them to the fragment, returning it to the plain service
     * list.
     */
    private fun showServices() {
        dashboardFragment.packageView = false
        dashboardFragment.packageDetailsView = false
        dashboardFragment.updateView(dashboardFragment.packageView)
        dashboardFragment.updateDetailsView(dashboardFragment.packageDetailsView)
    }

}
