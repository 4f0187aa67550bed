/*
 * Base fragment that reads the signed-in user's service list from its hosting DashBoardActivity
 * and offers an overridable no-op refresh hook.
 */
package com.zaltavio.app.ezzerecharge.base

import androidx.fragment.app.Fragment
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.screen.DashBoardActivity

open class BaseFragment : Fragment() {

    fun <T> getActualActivity(activityClass: Class<T>): T? {
        return activity as T?
    }

    fun getUserObject(): List<Service>? {
        // Throws ClassCastException if the host is not a DashBoardActivity, and returns null when
        // accountInfo is missing.
        val accountInfo = (activity as DashBoardActivity).user.accountInfo
        return accountInfo?.services
    }

    open fun refresh() {}
}
