/*
 * Shows a fixed grid of five report tiles, each with a name, an icon and a name colour. The tiles
 * are built in onViewCreated and passed to a ServiceAdapter together with the host ParentActivity.
 * No data is fetched, so refresh has nothing to reload.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.ServiceAdapter
import com.zaltavio.app.ezzerecharge.base.BaseFragment
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.qreader.ParentActivity

import java.util.ArrayList

class ReportFragment : BaseFragment() {

    companion object {
        /**
         * Creates the fragment with no arguments, and nothing in this class reads any.
         */
        fun newInstance(): ReportFragment {
            val report = ReportFragment()
            return report
        }
    }

    /**
     * Set only in initializeRecyclerView, so reading it before onViewCreated throws.
     */
    private lateinit var adapter: ServiceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tiles are rebuilt each time the view is created, so a recreated view gets a fresh
        // list.
        val reports = makeReportObjects()
        initializeRecyclerView(reports)
    }

    /**
     * List order is grid order: with three columns, History, Pending and Cost & Profit fill the
     * first row, and Balance Report and Total Report make up the second.
     */
    private fun makeReportObjects(): List<Service> {
        val reports = ArrayList<Service>()
        val history = Service()
        history.name = "History"
        history.icon_id = R.drawable.history
        history.service_name_color = R.color.History
        reports.add(history)

        val pending = Service()
        pending.name = "Pending"
        pending.icon_id = R.drawable.pending
        pending.service_name_color = R.color.Pending
        reports.add(pending)

        val cp = Service()
        cp.name = "Cost & Profit"
        cp.icon_id = R.drawable.cost_profit
        cp.service_name_color = R.color.cost_profit
        reports.add(cp)

        val bl = Service()
        bl.name = "Balance Report"
        bl.icon_id = R.drawable.balance_report
        bl.service_name_color = R.color.balance_report
        reports.add(bl)

        val tl = Service()
        tl.name = "Total Report"
        tl.icon_id = R.drawable.total_report
        tl.service_name_color = R.color.total_report
        reports.add(tl)

        return reports
    }

    private fun initializeRecyclerView(services: List<Service>) {
        // The span count of 3 sets the number of tiles per row.
        requireView().findViewById<RecyclerView>(R.id.reportRecyclerView).layoutManager =
            GridLayoutManager(activity, 3)
        // The tiles are copied into a new ArrayList before they go to the adapter.
        val serviceList = ArrayList<Service>(services)

        // The cast requires the host activity to be a ParentActivity.
        adapter = ServiceAdapter(serviceList,(activity as ParentActivity))

        //now adding the adapter to recyclerview
        requireView().findViewById<RecyclerView>(R.id.reportRecyclerView).adapter = adapter
    }


    /**
     * The tiles are static, so there is nothing to reload here.
     */
    override fun refresh() {

    }
}
