/*
 * Shows the services available for one country as a three-column grid. newInstance stores the
 * Country in the arguments bundle, onCreate reads it back, and onViewCreated then builds the list
 * from the hosting activity's account data and hands it to ServiceAdapter. The host must be a
 * GlobalServiceActivity to supply the data and a ParentActivity for the adapter, since both casts
 * throw otherwise.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.ServiceAdapter
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.Country
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.screen.GlobalServiceActivity
import com.zaltavio.app.qreader.ParentActivity

/**
 * A simple [Fragment] subclass.
 * Use the [ServicesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ServicesFragment : Fragment() {

    private var listener: ServiceAdapter.ServiceAdapterListener? = null
    /**
     * Set only in initializeRecyclerView; reading it before the view is created throws an
     * uninitialized-property exception.
     */
    private lateinit var sAdapter: ServiceAdapter
    /**
     * Stays an empty Country when the fragment is created without arguments; replaced in onCreate
     * otherwise.
     */
    private var country: Country = Country()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A bundle lacking a Country under this key makes the cast throw.
            country = it.getSerializable(GlobalVariables.COUNTRY) as Country
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_services, container, false)

    }

    /**
     * Runs after onCreateView has returned the inflated layout, so requireView can find the
     * RecyclerView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initListener()
    }

    fun initListener() {
        initializeRecyclerView(getServices(false))
    }

    private  fun getServices(packageView: Boolean): List<Service> {
        var servicesList = emptyList<Service>()

        var activity= activity as GlobalServiceActivity
        // Missing account info or a null service list falls back to an empty list.
        servicesList = activity.user.accountInfo?.allServices?: emptyList()

        return KnownServices.makeCountryServiceList(servicesList, country)
    }

    private fun initializeRecyclerView(servicesList: List<Service>) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.serviceRecyclerView)
        // Three columns: seven services lay out as rows of 3, 3 and 1.
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        sAdapter = ServiceAdapter(ArrayList(servicesList), activity as ParentActivity, listener, false)
        requireView().findViewById<RecyclerView>(R.id.serviceRecyclerView).adapter = sAdapter
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param country parameter 1.
         * @return A new instance of fragment ServicesFragment.
         */
        @JvmStatic
        fun newInstance(country: Country) =
            ServicesFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(GlobalVariables.COUNTRY, country)
                }
            }
    }
}
