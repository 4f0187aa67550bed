/*
 * Loads the signed-in agent's received payments through the authenticated REST client and shows
 * them in a vertical list. It switches between a list layout and an empty-state layout, and both
 * support pull-to-refresh. The first fetch starts in onCreate and shows the activity's progress
 * indicator, while a pull calls onRefresh, which clears the held list and fetches again without
 * that indicator. Every result goes through loadData into the adapter, with failures passed as an
 * empty list, and the adapter's callback picks the visible layout and stops both spinners. The
 * host activity must be a ParentActivity, since it supplies the user, the token and the error
 * handling.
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
import com.zaltavio.app.ezzerecharge.model.response.PaymentHistory
import com.zaltavio.app.ezzerecharge.model.response.PaymentHistoryResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.utils.hide
import com.zaltavio.app.ezzerecharge.utils.show
import com.zaltavio.app.qreader.ParentActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReceivedPaymentFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Creates the fragment with an empty argument bundle; this class never reads any
         * arguments.
         */
        @JvmStatic
        fun newInstance() = ReceivedPaymentFragment().apply{
            arguments = Bundle()
        }
    }
    /**
     * Collects fetched items across responses, and only onRefresh clears it, so each successful
     * fetch without a refresh adds to the items already held.
     */
    internal var paymentHistoryList = ArrayList<PaymentHistory>()
    override fun onRefresh() {
        // Clearing first makes the next successful response replace the shown items instead of
        // extending them.
        paymentHistoryList?.clear()
        fetchReceivedHistory(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fetch can finish before the view exists; loadData then finds no adapter, and the
        // items stay only in paymentHistoryList.
        fetchReceivedHistory(refreshCall = false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.payment_history_fragment, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
    private fun initViews() {
        // The adapter starts empty, and loadData later finds it on this RecyclerView to swap in
        // the fetched items.
        requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)
            adapter = PaymentHistoryAdapter(ArrayList())
        }
        // Both the list layout and the empty-state layout send pulls to onRefresh, so either one
        // can start a new fetch.
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.apply {
            setOnRefreshListener(this@ReceivedPaymentFragment)
        }
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayoutEmpty)?.apply {
            setOnRefreshListener(this@ReceivedPaymentFragment)
        }
    }

    private fun fetchReceivedHistory(refreshCall : Boolean = false) {
        // The cast fails at runtime if the fragment has no host or the host is not a
        // ParentActivity.
        val parentActivity = activity as ParentActivity
        // With no user id the method returns before showing progress or calling the server, so
        // loadData is never reached.
        val agent_id = parentActivity.user.accountInfo?.user?.id?.toInt() ?: return
        // A pull-to-refresh already shows its own spinner, so the activity-wide progress is used
        // only for the first load.
        if (!refreshCall)
            parentActivity.showProgress()
        RestClient.getRestAuthenticatedAdapter(parentActivity.user.token)
            .receivedPaymentHistory(agent_id)
            .enqueue(object : Callback<PaymentHistoryResponse> {
                override fun onFailure(call: Call<PaymentHistoryResponse>, t: Throwable) {

                    if (!refreshCall)
                        parentActivity.hideProgress()

                    loadData(arrayListOf())
                    parentActivity.onFailureResponse(t)
                }
                override fun onResponse(
                    call: Call<PaymentHistoryResponse>,
                    response: Response<PaymentHistoryResponse>
                ) {
                    // hideProgress runs on every response, including after a refresh where
                    // showProgress was never called.
                    parentActivity.hideProgress()
                    if (response.isSuccessful) {
                        val responseHistory = response.body()
                        responseHistory?.let {
                            // New items are appended to the held list, and the cast requires the
                            // body's items to be an ArrayList.
                            paymentHistoryList.addAll(it.items as ArrayList<PaymentHistory>)
                            loadData(paymentHistoryList)
                            // Returning here skips the empty-list fallback and the error handling
                            // below.
                            return
                        }
                    }
                    // Reached on a non-success status or a null body; the list is shown empty, and
                    // the error body, which is null on a successful response, goes to the
                    // activity.
                    loadData(arrayListOf())
                    parentActivity.handleErrorBody(response.errorBody())
                }
            })
    }

     /**
      * Hands the list to the adapter's swap; when its callback flag is true the empty layout is
      * shown, when false the list layout is shown, and the spinners are stopped either way. If the
      * view or adapter is missing, nothing changes, and the spinners are not stopped.
      */
     fun loadData(arrayList: ArrayList<PaymentHistory>) {
        val adapter = view?.findViewById<RecyclerView?>(R.id.recycler_view)?.adapter as? PaymentHistoryAdapter
        adapter?.apply {
            swap(arrayList) {
                if(it){
                    showEmptyRefreshLayout()
                }else{
                    showRefreshLayout()
                }
                stopRefreshLoader()
            }
        }

    }

    /**
     * Stops both spinners, so this works no matter which layout started the refresh.
     */
    private fun stopRefreshLoader() {
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayoutEmpty)?.apply {
            isRefreshing = false
        }
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.apply {
            isRefreshing = false
        }
    }
    /**
     * Only one of the two layouts is visible at a time.
     */
    private fun showRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.apply {
           show()
        }
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayoutEmpty)?.apply {
            hide()
        }
    }
    /**
     * This mirrors showRefreshLayout for the empty case, so pulls still work when there are no
     * payments.
     */
    private fun showEmptyRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.apply {
            hide()
        }
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayoutEmpty)?.apply {
            show()
        }
    }
}
