/*
 * Shows a three-column grid of services or operators built from the user's operator data, and can
 * swap that grid for a second packages list. Nothing is drawn until a caller passes a listener to
 * `initListener`, which builds the `ServiceAdapter`. `updateView` then rebuilds the list for the
 * chosen mode through the same adapter, and `updateDetailsView` flips which of the two
 * RecyclerViews is visible.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.PackagesAdapter
import com.zaltavio.app.ezzerecharge.adapter.ServiceAdapter
import com.zaltavio.app.ezzerecharge.base.BaseFragment
import com.zaltavio.app.ezzerecharge.model.KnownOperators
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.qreader.ParentActivity

class DashboardFragment : BaseFragment() {

    //The services are saved in this adapter
    private lateinit var sAdapter: ServiceAdapter
    /**
     * The adapter is only built once this is non-null.
     */
    private var listener: ServiceAdapter.ServiceAdapterListener? = null

    private var pAdapter: PackagesAdapter? = null
    /**
     * packageView picks the list type used by initListener: false for services, true for
     * operators.
     */
    var packageDetailsView = false
    var packageView = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_blank, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
    /**
     * Must be called after the view exists, because initializeRecyclerView calls requireView.
     */
    fun initListener(listener: ServiceAdapter.ServiceAdapterListener) {
        this.listener = listener

        initializeRecyclerView(getServices(packageView))
    }
    private fun getServices(showPackages: Boolean) : List<Service> {
        var serviceList : List<Service> = listOf()

        // A null result from getUserObject becomes an empty list, and that empty list goes to the
        // list builder.
        val operators =  getUserObject()?: listOf()

        if(!showPackages) {
            serviceList = KnownServices.makeServiceList(operators)
        }
        else{
            serviceList = KnownOperators.makeOperatorList(operators)
        }
        return serviceList
    }
    private fun initializeRecyclerView(services: List<Service>) {
        // Without a listener this returns before sAdapter is set, so a later updateView would
        // throw UninitializedPropertyAccessException.
        val listener = this.listener?: return

            val layoutManager = GridLayoutManager(activity, 3)
            requireView().findViewById<RecyclerView>(R.id.serviceRecyclerView).layoutManager =
                layoutManager

            // The list is copied into a new ArrayList before it reaches the adapter.
            sAdapter = ServiceAdapter(
                ArrayList(services), (activity as ParentActivity),
                listener = listener,showPackageDetails = packageView
            )
            requireView().findViewById<RecyclerView>(R.id.serviceRecyclerView).adapter =
                sAdapter

    }

    fun showPackageDetails(service: Service){
    }
    /**
     * true shows the packages list and hides the services grid, and false does the reverse;
     * exactly one of the two is visible after each call.
     */
    fun updateDetailsView(packageDetails: Boolean){
        if(packageDetails){
            requireView().findViewById<RecyclerView>(R.id.serviceRecyclerView).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.packagesRecyclerView).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RecyclerView>(R.id.serviceRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.packagesRecyclerView).visibility = View.GONE
        }
    }
    /**
     * Unlike initListener, this ignores packageView and reuses the existing adapter, first
     * updating its details preference and then swapping in the list for the given mode.
     */
    fun updateView(showPackages: Boolean) {
        sAdapter.setDetailsPreference(showPackages)

        val services = getServices(showPackages)

        sAdapter.swap(services)
    }
    override fun refresh() {

    }

    companion object {
        fun newInstance()= DashboardFragment()
    }
}
