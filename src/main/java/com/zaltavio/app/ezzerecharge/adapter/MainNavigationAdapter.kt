/*
 * Supplies the three pages of a pager: dashboard, menu and report. For each page it keeps a
 * reference to the fragment instance actually shown, so callers can reach it through the getters.
 * Calling refresh makes the pager re-query every page's position. getItemPosition uses that call
 * as a hook to make the dashboard and report fragments reload themselves without being recreated.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zaltavio.app.ezzerecharge.fragments.DashboardFragment
import com.zaltavio.app.ezzerecharge.fragments.MenuFragment
import com.zaltavio.app.ezzerecharge.fragments.ReportFragment

class MainNavigationAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var dashboardFragment: DashboardFragment? = null
    private var menuFragment: MenuFragment? = null
    private var reportFragment: ReportFragment? = null

    private val PAGE_COUNT = 3

    /**
     * Only called when the FragmentManager does not yet hold a fragment for this page. Positions
     * outside 0 to 2 fall back to a new dashboard.
     */
    override fun getItem(position: Int): Fragment {

        return when (position) {

            0 -> {
                DashboardFragment.newInstance()
            }

            1 -> {
                MenuFragment.newInstance()
            }

            2 -> {
                ReportFragment.newInstance()
            }

            else -> DashboardFragment.newInstance()
        }

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // When the FragmentManager already holds a fragment for this page, for example after it
        // has been restored, the superclass returns that fragment instead of calling getItem.
        // Caching it here keeps the stored references on the live instances.
        val fragment = super.instantiateItem(container, position)

        when (position) {
            0 -> dashboardFragment = fragment as DashboardFragment

            1 -> menuFragment = fragment as MenuFragment

            2 -> reportFragment = fragment as ReportFragment
        }

        return fragment
    }


    override fun getCount(): Int {
        return PAGE_COUNT
    }

    override fun getItemPosition(obj: Any): Int {
        if (obj is DashboardFragment) {
            obj.refresh()
        } else if (obj is ReportFragment)
            obj.refresh()

        // The default result keeps every page where it is, so the fragments are refreshed in place
        // rather than destroyed and rebuilt.
        return super.getItemPosition(obj)
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    fun getDashboardFragment(): DashboardFragment? {
        return dashboardFragment
    }

    fun getReportFragment(): ReportFragment? {
        return reportFragment
    }

    fun getMenuFragment(): MenuFragment? {
        return menuFragment
    }

}
