/*
 * Dashboard screen that builds the navigation and account header and toggles the balance when the
 * expand item is clicked. On resume it fetches the balance again only when the shared
 * refreshRequired flag asks for it.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.os.Bundle
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.Service

class DashBoardActivity : DashBoardBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        setChildView()
        getNavigationItems()
        setNavigationBar()
        expandItem.setOnClickListener { changeView(headerBalance.visibility) }
        getAccountInfo()
    }

    override fun onResume() {
        super.onResume()
        if (refreshRequired) {
            // The flag is cleared before updating, so one successful request leads to one refetch.
            refreshRequired = false
            updateBalance()
        }
    }

    companion object {
        var service: Service? = null
        var showServicePackages = false
        // Set by a successful request so that the balance is fetched again on return
        var refreshRequired = false
    }
}
