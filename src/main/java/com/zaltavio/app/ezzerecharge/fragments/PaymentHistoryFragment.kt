/*
 * Lists a reseller's payment history, fetched over Retrofit for the id stored in the fragment
 * arguments, in a RecyclerView with swipe-to-refresh. A second SwipeRefreshLayout stands in when
 * the list is empty, and only one of the two is meant to be visible at a time. onResume fetches
 * with a progress indicator. A swipe clears the list and fetches without one, stopping the spinner
 * when the call ends. Each response is written into the shared paymentHistoryList, which then
 * either feeds a new adapter or switches to the empty layout. The host must be a ParentActivity,
 * which supplies the token, the progress display and error handling.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.PaymentHistoryAdapter
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.response.PaymentHistory
import com.zaltavio.app.ezzerecharge.model.response.PaymentHistoryResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.utils.hide
import com.zaltavio.app.ezzerecharge.utils.show
import com.zaltavio.app.qreader.ParentActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentHistoryFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    var resumed = (false)
    /**
     * Either layout can trigger this. The cached list is cleared first, and refreshCall=true skips
     * the progress dialog because the swipe spinner already shows activity.
     */
    override fun onRefresh() {
        paymentHistoryList?.clear()
        fetchHistoryWithArguments(true)

    }

    /**
     * Shared by every fetch. A successful sent-history response clears and refills it, and the
     * adapter built in onResponse holds this same list object.
     */
    private var paymentHistoryList: ArrayList<PaymentHistory>? = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // The layout is expected to hold recycler_view, swipeRefreshLayout and
        // swipeRefreshLayoutEmpty. Each lookup below uses ?.let, so a missing view is skipped
        // rather than failing.
        return inflater.inflate(R.layout.payment_history_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty adapter is installed first, so the list is usable before any response arrives.
        initViews()
    }


    /**
     * Does nothing when arguments is null. Bundle.getInt returns 0 if the key is absent, so a 0 id
     * would be sent.
     */
    private fun fetchHistoryWithArguments(refreshCall: Boolean) {
        arguments?.let {
            val reseller_id = it.getInt(GlobalVariables.PARAM)
            fetchSentHistory(refreshCall = refreshCall, resellerId = reseller_id)
        }

    }


    private fun fetchSentHistory(refreshCall: Boolean = false, resellerId: Int) {

        // The cast throws if the host is not a ParentActivity. Its user token authenticates the
        // request.
        val callingActivity = this.activity as ParentActivity
        // Only non-refresh calls show progress, but both callbacks call hideProgress regardless.
        if (!refreshCall) callingActivity?.showProgress()
        RestClient.getRestAuthenticatedAdapter(callingActivity.user.token).sendPaymentHistory(resellerId)
                .enqueue(object : Callback<PaymentHistoryResponse> {
                    override fun onFailure(call: Call<PaymentHistoryResponse>?, t: Throwable) {

                        callingActivity.hideProgress()
                        // stopRefreshLoader uses requireView, which throws once the view is
                        // destroyed, hence the null check on view.
                        if (refreshCall && view != null) stopRefreshLoader()
                        callingActivity.onFailureResponse(t)
                    }

                    override fun onResponse(call: Call<PaymentHistoryResponse>?, response: Response<PaymentHistoryResponse>) {
                        callingActivity.hideProgress()
                        if (refreshCall && view != null) {

                            stopRefreshLoader()
                        }
                        // A null body, for example on an error status, skips this block and
                        // reaches handleErrorBody.
                        response.body()?.let { paymentHistoryResponse ->
                            // the screen was left before the answer came
                            if (view == null) return

                            // each answer (one on every resume) replaces the list
                            paymentHistoryList?.clear()
                            paymentHistoryList?.addAll(paymentHistoryResponse.items as ArrayList<PaymentHistory>)
                            // A response with zero items shows the empty layout and leaves the
                            // previous adapter in place.
                            if (paymentHistoryList.isNullOrEmpty()) {
                                showEmptyRefreshLayout()

                            } else {
                                // Views are looked up through the activity, not the fragment view.
                                // A new adapter is built on each response, wrapping the shared
                                // list.
                                callingActivity.findViewById<RecyclerView>(R.id.recycler_view)?.let {
                                    it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

                                    it.adapter = PaymentHistoryAdapter(paymentHistoryList ?: arrayListOf())
                                }
                                // Both layouts get this fragment as refresh listener again,
                                // matching initViews.
                                callingActivity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                                    it.setOnRefreshListener(this@PaymentHistoryFragment)
                                }
                                callingActivity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutEmpty)?.let {
                                    it.setOnRefreshListener(this@PaymentHistoryFragment)
                                }
                            }
                            // Returns from onResponse, so handleErrorBody runs only when the body
                            // is null.
                            return
                        }
                        callingActivity.handleErrorBody(response.errorBody())

                    }

                })
    }

    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            it.adapter = PaymentHistoryAdapter(arrayListOf())
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            it.setOnRefreshListener(this)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutEmpty)?.let {
            it.setOnRefreshListener(this)
        }
    }

    /**
     * Unlike fetchSentHistory, this appends to the list without clearing it, so repeated calls
     * accumulate items unless the list is cleared first. A null body loads an empty list before
     * handling the error body.
     */
    private fun fetchReceivedHistory(refreshCall: Boolean = false, resellerId: Int) {

        val callingActivity = this.activity as ParentActivity
        RestClient.getRestAuthenticatedAdapter(callingActivity.user.token).receivedPaymentHistory(resellerId)
                .enqueue(object : Callback<PaymentHistoryResponse> {
                    override fun onFailure(call: Call<PaymentHistoryResponse>?, t: Throwable) {
                        if (!refreshCall) callingActivity?.hideProgress()
                        callingActivity.onFailureResponse(t)
                    }

                    override fun onResponse(call: Call<PaymentHistoryResponse>?, response: Response<PaymentHistoryResponse>) {
                        if (!refreshCall) callingActivity?.hideProgress()
                        response.body()?.let { paymentHistoryResponse ->

                            paymentHistoryList?.addAll(paymentHistoryResponse.items as ArrayList<PaymentHistory>)
                            // loadData swaps the list into the existing adapter instead of
                            // building a new one.
                            loadData(paymentHistoryList)
                            return
                        }
                        loadData(ArrayList())
                        callingActivity?.handleErrorBody(response.errorBody())

                    }

                })
    }

    /**
     * Every resume, including a return from another screen, triggers a full fetch with the
     * progress indicator.
     */
    override fun onResume() {
        resumed = true
        super.onResume()
        arguments?.let {
            val reseller_id = it.getInt(GlobalVariables.PARAM)
            fetchSentHistory(resellerId = reseller_id)
        }

    }


    /**
     * The lambda given to swap receives a Boolean. True shows the empty layout and false the list
     * layout, and both cases stop the spinners. requireView throws if this runs after the view is
     * destroyed.
     */
    internal fun loadData(refreshList: ArrayList<PaymentHistory>?) {
        (requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter as? PaymentHistoryAdapter)?.swap(refreshList) {

            if (it) {
                showEmptyRefreshLayout()
            } else {
                showRefreshLayout()
            }
            stopRefreshLoader()
        }
    }

    /**
     * Both spinners are stopped because the swipe may have started on either layout.
     */
    internal fun stopRefreshLoader() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutEmpty)?.let {
            it.isRefreshing = false
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            it.isRefreshing = false
        }
    }


    /**
     * show and hide are the project's View extensions. This one reveals the list layout and hides
     * the empty one.
     */
    private fun showRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let { swipeRefreshLayout ->
            swipeRefreshLayout.show()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutEmpty)?.let { swipeRefreshEmptyLayout ->
            swipeRefreshEmptyLayout.hide()
        }
    }

    /**
     * The mirror of showRefreshLayout: the empty layout is shown and the list layout hidden.
     */
    internal fun showEmptyRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let { swipeRefreshLayout ->
            swipeRefreshLayout.hide()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutEmpty)?.let { swipeRefreshEmptyLayout ->
            swipeRefreshEmptyLayout.show()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * Payment History fragment using the provided parameters.
         *
         *
         */
        @JvmStatic
        fun newInstance(param1: Int): PaymentHistoryFragment = PaymentHistoryFragment().apply {
            // The reseller id is stored under GlobalVariables.PARAM, the key read by onResume and
            // fetchHistoryWithArguments. Fragment arguments are kept when the fragment is
            // recreated.
            arguments = Bundle()
            arguments?.putInt(GlobalVariables.PARAM, param1)
        }

    }



}
