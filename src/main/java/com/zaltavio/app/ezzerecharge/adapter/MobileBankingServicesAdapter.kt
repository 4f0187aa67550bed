/*
 * Shows mobile banking services as a selectable list of cards for a RequestActivity. Each row is
 * inflated through data binding into a ServiceViewholder, which fills in the service, while the
 * adapter paints the row background from the service's selected flag. A tap first reports the
 * service name to the activity in mobile banking mode. It then moves the selection to the tapped
 * service and rebinds every row, so that only that card shows the selected color. The adapter
 * keeps the caller's list by reference, so swap and selection changes are seen by whoever passed
 * it in.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.databinding.ServiceItemLayoutBinding
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.screen.GlobalServiceActivity
import com.zaltavio.app.ezzerecharge.screen.RequestActivity
import com.zaltavio.app.ezzerecharge.viewholder.ServiceViewholder

class MobileBankingServicesAdapter(
    services: ArrayList<Service>,
    activity: RequestActivity,
    listener: ServiceAdapterListener? = null,
    showPackageDetails: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the same ArrayList the caller passed, not a copy, so clearing or refilling it here
     * changes the caller's list too.
     */
    private var servicesList = services
    private var activity: RequestActivity = activity
    private val listener: ServiceAdapterListener? = listener
    private var showPackageDetails: Boolean = showPackageDetails


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val serviceItemLayoutBinding =
            DataBindingUtil.inflate<ServiceItemLayoutBinding>(
                activity.layoutInflater,
                R.layout.service_item_layout,
                parent,
                false
            )
        return ServiceViewholder(
            serviceItemLayoutBinding,
            activity
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val service = getItem(position)
        // The cast holds because onCreateViewHolder only ever creates ServiceViewholder instances.
        val viewholder = holder as ServiceViewholder
        viewholder.loadData(service)

        // Both branches set a color because rows are recycled: without the else, a reused row
        // would keep the selected color of the service it showed before.
        if (service.selected) {
            viewholder.serviceItemLayoutBinding.cardLayout.findViewById<LinearLayout>(R.id.background_layout)
                .setBackgroundColor(
                    Color.parseColor("#A9A9A9")
                )

        } else {
            viewholder.serviceItemLayoutBinding.cardLayout.findViewById<LinearLayout>(R.id.background_layout)
                .setBackgroundColor(
                    Color.parseColor("#FFFFFF")
                )
        }

        viewholder.serviceItemLayoutBinding.cardLayout.setOnClickListener {
            // The activity is told first and the selection is moved afterwards, and that second
            // step rebinds the list so the new selected color appears.
            dashBoardListeners(service)
            removeUnSelectedItem(service)

        }

    }


    private fun dashBoardListeners(service: Service) {
        activity.serviceSelected(
            service.name,
            KnownServices.modeMobileBanking
        )
    }


    // Marks only the tapped service as selected and refreshes the list
    private fun removeUnSelectedItem(item: Service) {
        // Copies the items with their updated flags into a new list before clearing, so the clear
        // below does not lose them. If several services share the tapped id, all of them end up
        // selected.
        var unSelectedList = ArrayList<Service>()
        servicesList.forEach {
            if (it.id == item.id) {
                it.selected = true

            } else {
                it.selected = false
            }
            unSelectedList.add(it)
        }

        servicesList.clear()
        servicesList.addAll(unSelectedList)
        // Rebinds every row, since the previously selected card and the new one both change color
        // and the adapter does not track which rows those are.
        notifyDataSetChanged()

    }

    private fun switchPackagesView(service: Service) {
        service.showPackageDetails = true
        listener?.onPackageView()
    }

    private fun toggleViewForPackages(service: Service) {
        listener?.onPackageDetails(service)
    }

    private fun openRequestActivity(service: Service) {
        service.selectedPackage = null
        activity.openActivityForResults(
            Intent(activity, RequestActivity::class.java)
                .putExtra(GlobalVariables.SERVICE_OBJECT_KEY, service),
            GlobalVariables.REQUEST_ACTIVITY_RC
        )
    }

    private fun openGlobalService() {
        activity.openActivityForResults(
            Intent(activity, GlobalServiceActivity::class.java)
                .putExtra(GlobalVariables.ACTION_ID, 0),
            GlobalVariables.REQUEST_ACTIVITY_RC
        )
    }

    fun getItem(position: Int): Service {
        // Throws for a position outside the list, as ArrayList indexing does.
        return servicesList[position]
    }

    override fun getItemCount(): Int {
        return servicesList.size
    }

    /**
     * Clears before copying, so data must not be the same list object as servicesList, or the list
     * ends up empty.
     */
    fun swap(data: List<Service>) {
        servicesList.clear()
        servicesList.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    fun setDetailsPreference(packageView: Boolean) {
        this.showPackageDetails = packageView
    }

    interface ServiceAdapterListener {
        fun onPackageView()
        fun onPackageDetails(service: Service)
    }
}
