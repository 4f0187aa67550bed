/*
 * Lists services as data-bound cards and routes a tap on a card to another screen or to the
 * listener. The choice depends on the service's id and on the adapter's showPackageDetails flag.
 * Rows come from servicesList, which is the very list passed to the constructor, so swap changes
 * the caller's list too. The listener is optional; without it, the package branches still set
 * flags but notify no one.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.databinding.ServiceItemLayoutBinding
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.screen.GlobalServiceActivity
import com.zaltavio.app.ezzerecharge.screen.HistoryActivity
import com.zaltavio.app.ezzerecharge.screen.RequestActivity
import com.zaltavio.app.ezzerecharge.viewholder.ServiceViewholder
import com.zaltavio.app.qreader.ParentActivity

class ServiceAdapter(
    services: ArrayList<Service>,
    private var activity: ParentActivity,
    private val listener: ServiceAdapterListener? = null,
    private var showPackageDetails:Boolean = false
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var servicesList:ArrayList<Service> = services


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewDataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            activity.layoutInflater,
            R.layout.service_item_layout,
            parent,
            false
        )
        // The cast holds because ServiceItemLayoutBinding is the binding class generated for
        // service_item_layout; the holder keeps it so onBindViewHolder can reach cardLayout.
        val serviceItemLayoutBinding = viewDataBinding as ServiceItemLayoutBinding
        return ServiceViewholder(serviceItemLayoutBinding,activity)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val service = getItem(position)
        val serviceViewHolder = (holder as ServiceViewholder)
        serviceViewHolder.loadData(service)

        // The click handler is set again on each bind, so it acts on the service now at this
        // position.
        serviceViewHolder.serviceItemLayoutBinding.cardLayout.setOnClickListener {
            dashBoardListeners(service)
        }
    }

    /**
     * A null id opens HistoryActivity with the service in a bundle, packagesId switches to the
     * packages view, and global_id opens GlobalServiceActivity. Any other id opens
     * RequestActivity, unless showPackageDetails is true, in which case the listener is asked for
     * that service's package details.
     */
    private fun dashBoardListeners(service: Service) {
        if(service.id==null){
            val bundle=Bundle()
            bundle.putSerializable(GlobalVariables.SERVICE_OBJECT_KEY, service)
            activity.openActivity(HistoryActivity::class.java,bundle)
        }
        else if(service.id==KnownServices.packagesId) {
            switchPackagesView(service)
        }
        else if(service.id==KnownServices.global_id)
        {
            openGlobalService()
        }
        else
        {
            if(!showPackageDetails) {
                openRequestActivity(service)
            }
            else
            {
                toggleViewForPackages(service)
            }
        }
    }

    private fun toggleViewForPackages(service: Service) {
         listener?.onPackageDetails(service)
    }

    private fun openRequestActivity(service: Service) {
        // Clears any package picked earlier before the service goes into the intent, so
        // RequestActivity starts with none selected.
        service.selectedPackage=null
        val intent = Intent(activity, RequestActivity::class.java).putExtra(GlobalVariables.SERVICE_OBJECT_KEY, service)
        activity.openActivityForResults(intent, GlobalVariables.REQUEST_ACTIVITY_RC)
    }

    private fun openGlobalService() {
        // Opens with ACTION_ID 0 and the same request code that openRequestActivity uses.
        val intent = Intent(activity, GlobalServiceActivity::class.java).putExtra(GlobalVariables.ACTION_ID,0)
        activity.openActivityForResults(intent, GlobalVariables.REQUEST_ACTIVITY_RC)
    }

    private fun switchPackagesView(service: Service) {
         // Marks the tapped service itself, then lets the listener switch views; with a null
         // listener only the flag changes.
         service.showPackageDetails=true
        listener?.onPackageView()
    }


    fun getItem(position: Int): Service {
        return servicesList[position]
    }

    override fun getItemCount(): Int {
        return servicesList.size
    }


    /**
     * Replaces the rows in place and redraws all of them; the items of data are added into
     * servicesList, so later changes to the data list itself do not show.
     */
    fun swap(data: List<Service>) {
        servicesList.clear()
        servicesList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Takes effect on the next tap, since dashBoardListeners reads the flag at click time; rows
     * are not redrawn.
     */
    fun setDetailsPreference(packageView: Boolean) {
           this.showPackageDetails=packageView
    }


    override fun getItemId(position: Int): Long {
        return 0
    }

    interface ServiceAdapterListener {
        fun onPackageDetails(service: Service)
        fun onPackageView()
    }

}
