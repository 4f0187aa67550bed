/*
 * Shows the resellers one level below the signed-in user, fetched from the REST API and reloaded
 * by a swipe on either refresh layout or when the payment dialog closes. fetchResellers starts in
 * onCreate, and its callback hands the raw Gson maps to loadData, which swaps them into the
 * adapter and switches between the list layout and the empty layout. onViewCreated builds the
 * adapter before wiring listeners that depend on it. Tapping a row turns its map into a
 * ResellerModel and opens an options dialog that either shows a dialog or asks the hosting
 * activity to attach a fragment.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.internal.LinkedTreeMap
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.ResellerAdapter
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.dialogs.DetailsDialog
import com.zaltavio.app.ezzerecharge.dialogs.PaymentDialog
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.ResellerModel
import com.zaltavio.app.ezzerecharge.model.response.ResellerListResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.screen.ResellerActivity
import com.zaltavio.app.ezzerecharge.utils.hide
import com.zaltavio.app.ezzerecharge.utils.onTextChangeListener
import com.zaltavio.app.ezzerecharge.utils.show
import com.zaltavio.app.qreader.ParentActivity
import kotlinx.android.synthetic.main.resller_fragment.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class ResellerListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, InteractionListener<Any> {


    /**
     * Assigned only when a response body arrives; because it is lateinit, reading it before then
     * throws.
     */
    lateinit var resellerList: ArrayList<LinkedTreeMap<String, Any>>
    /**
     * Set to "username" or "mobile" by whichever filter field changed last, just before that
     * filter runs.
     */
    var filter_mode = "username"

    /**
     * Passes true so the blocking progress indicator stays hidden, since the swipe spinner already
     * shows activity.
     */
    override fun onRefresh() {
        fetchResellers(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString(GlobalVariables.PARAM)
        }
        // The request starts before onCreateView, so a reply that lands before the view exists
        // finds no adapter in loadData and leaves the list empty until the next refresh.
        fetchResellers()
    }

    private fun fetchResellers(isRefresh: Boolean = false) {
        val activity = (activity as ParentActivity)
        activity.user.accountInfo?.user?.level?.let { level ->

            var currentLevel = level
            if (!isRefresh)
                activity.showProgress()
            // Pre-decrement sends the level below the user's own, for example level 3 requests
            // resellers at level 2.
            RestClient.getRestAuthenticatedAdapter(activity.user.token).resellerList(--currentLevel)
                .enqueue(object : Callback<ResellerListResponse> {

                    override fun onFailure(call: Call<ResellerListResponse>, t: Throwable) {
                        // Hides progress only in the non-refresh case, mirroring the condition
                        // that showed it.
                        if (!isRefresh)
                            activity.hideProgress()
                        activity.onFailureResponse(t)
                    }

                    override fun onResponse(
                        call: Call<ResellerListResponse>,
                        response: Response<ResellerListResponse>
                    ) {
                        if (!isRefresh)
                            activity.hideProgress()
                        val resellerResponse = response.body()
                        resellerResponse?.let {
                            // Gson yields LinkedTreeMap for untyped JSON objects, so the items are
                            // kept as maps and converted per row on tap.
                            resellerList = it.items as ArrayList<LinkedTreeMap<String, Any>>
                            loadData(it.items as ArrayList<LinkedTreeMap<String, Any>>)
                        } ?: run {
                            // A missing body, as with an error status, clears the list to the
                            // empty layout before passing the error body on; the !! assumes an
                            // error body is present whenever the body is null.
                            loadData(ArrayList())
                            activity.handleErrorBody(response.errorBody()!!)
                        }
                    }
                })
        }
    }

    /**
     * The swap callback's flag is true when the new list is empty, which selects the empty layout;
     * both spinners are stopped afterwards.
     */
    fun loadData(list: ArrayList<LinkedTreeMap<String, Any>>) {
        (view?.recycler_view?.adapter as? ResellerAdapter)?.swap(list) {
            if (it)
                showEmptyRefreshLayout()
            else
                showRefreshLayout()
            stopRefreshLoader()
        }
    }

    fun stopRefreshLoader() {
        // Both layouts are reset because either one may have started the refresh.
        view?.swipeRefreshLayoutEmpty?.isRefreshing = false
        view?.swipeRefreshLayout?.isRefreshing = false
    }

    fun showRefreshLayout() {
        view?.swipeRefreshLayout?.show()
        view?.swipeRefreshLayoutEmpty?.hide()
    }

    fun showEmptyRefreshLayout() {
        view?.swipeRefreshLayout?.hide()
        view?.swipeRefreshLayoutEmpty?.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.resller_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first because clickListener casts the recycler's adapter with a
        // non-null cast.
        initViews()
        clickListener()
    }

    private fun clickListener() {
        // Asks the activity for fragment index 4 without a reseller.
        view!!.add_reseller?.setOnClickListener {
            (activity as ResellerActivity).attachFragment(4)
        }
        // The isValid flag is ignored; every text change is passed to the adapter's Filter.
        view!!.username_filter.onTextChangeListener { isValid, value ->
            filter_mode = "username"
            (view!!.recycler_view?.adapter as? ResellerAdapter)?.filter?.filter(value)
        }
        view!!.mobile_filter.onTextChangeListener { isValid, value ->
            filter_mode = "mobile"
            (view!!.recycler_view?.adapter as? ResellerAdapter)?.filter?.filter(value)
        }
        (view!!.recycler_view?.adapter as ResellerAdapter).setInteractionListener {
            showOptionsForReseller(mapIntoReseller(it))
        }
    }

    /**
     * Gson parses JSON numbers as Double, so id, credit_limit and level are rounded, for example
     * 12.0 becomes 12. A missing or null key makes the cast throw.
     */
    private fun mapIntoReseller(it: LinkedTreeMap<String, Any>): ResellerModel {
        val reseller = ResellerModel()
        reseller.id = (it["id"] as Double).roundToInt()
        reseller.username = it["username"] as String
        reseller.credit_limit = (it["credit_limit"] as Double).roundToLong()
        reseller.enabled = it["enabled"] as Boolean
        reseller.overbalance_allowed = it["overbalance_allowed"] as Boolean
        reseller.api_allowed = it["api_allowed"] as Boolean
        reseller.level = (it["level"] as Double).roundToInt()
        return reseller
    }

    private fun initViews() {
        view!!.recycler_view?.let {
            it.layoutManager =
                LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Starts empty; rows arrive later through loadData.
            it.adapter = ResellerAdapter(ArrayList(), this)
        }
        view!!.swipeRefreshLayout?.setOnRefreshListener(this)
        view!!.swipeRefreshLayoutEmpty?.setOnRefreshListener(this)
    }

    private fun showOptionsForReseller(reseller: ResellerModel) {
        val builder = AlertDialog.Builder(context!!)
        val options = arrayOf(
            "Add Payment", "Payment History", "Edit Reseller", "View/Edit Rates", "View Details"
        )
        builder.setTitle("User : " + reseller.username)
        // Index 0 opens the payment dialog, 1 opens payment history by reseller id, 4 opens
        // details, and 2 or 3 pass the index and reseller to attachFragment.
        builder.setItems(options) { dialog, i ->
            if (i == 0) {
                openAddPaymentDialog(reseller)
            } else if (i == 1) {
                (activity as ResellerActivity).attachAppropriateFragment(i, null, reseller.id)
            } else if (i == 4) {
                openDetailsDialog(reseller)
            } else {
                (activity as ResellerActivity).attachFragment(i, reseller)
            }
        }
        builder.setCancelable(true)
        builder.show()
    }

    private fun openDetailsDialog(reseller: ResellerModel) {
        val dialog = DetailsDialog.newInstance(
            reseller
        )
        dialog.show(childFragmentManager, DetailsDialog::class.java.simpleName)
    }

    private fun openAddPaymentDialog(reseller: ResellerModel) {
        // Registering this fragment means onDismiss runs when the payment dialog closes.
        val dialog = PaymentDialog.newInstance(reseller).dismissListener(this)
        dialog.show(childFragmentManager, PaymentDialog::class.java.simpleName)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            ResellerListFragment().apply {
                arguments = Bundle().apply {
                    // Stores param1 under GlobalVariables.PARAM in the fragment arguments.
                    putString(GlobalVariables.PARAM, param1)
                }
            }
    }

    override fun onDismiss() {
        // Reloads quietly after a payment so the list reflects updated reseller data.
        fetchResellers(true)
    }
}
