/*
 * Shows a reseller's rates in a list, lets the user edit one row at a time through a dialog, and
 * sends the full set to the server after a PIN is entered. The arguments set in newInstance supply
 * the rates, the services and the reseller id, and initViews puts a blank header row at index 0
 * before it builds the adapter over that same list. Tapping a row records its position, and the
 * dialog's result is both stored by position in editRatesArray and written back into that row. The
 * update button opens the PIN dialog, and its SUBMIT answer rebuilds the request body and calls
 * the update endpoint.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.RatesListAdapter
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.dialogs.EditRatesDialog
import com.zaltavio.app.ezzerecharge.dialogs.PinConfirmationNewDialog
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.model.body.EditRate
import com.zaltavio.app.ezzerecharge.model.body.EditRates
import com.zaltavio.app.ezzerecharge.model.response.GetResellerResponse
import com.zaltavio.app.ezzerecharge.model.response.Rates
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.screen.ResellerActivity
import com.zaltavio.app.ezzerecharge.utils.onTrue
import com.zaltavio.app.qreader.ParentActivity
import kotlinx.android.synthetic.main.fragment_rates_list.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RatesFragment : Fragment(), PinConfirmationNewDialog.OnFragmentInteractionListener, InteractionListener<Any> {


    private lateinit var pActivity: ParentActivity
    private var resellerId: Int = 0
    /**
     * The list the adapter displays. It gains the header row at index 0, and edits change its
     * Rates objects in place.
     */
    private var ratesList: ArrayList<Rates>? = arrayListOf()
    private var originalRatesList: ArrayList<Rates>? = arrayListOf()
    private var interactionListener: ((any: Any) -> Unit)? = null
    /**
     * Holds -1 until a row is tapped. It is set before the edit dialog opens and read again when
     * the dialog returns its result.
     */
    private var selectedRatePosition = -1
    private var editRates = EditRates()
    /**
     * Keyed by adapter position, where the header counts as 0, so the keys match the indices of
     * editRates.rates before the header entry is removed. A later edit of the same row replaces
     * the earlier one.
     */
    private var editRatesArray = HashMap<Int, EditRate>()
    private var services: ArrayList<Service> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pActivity = activity as ParentActivity

        arguments?.let {
            services = it.getSerializable(GlobalVariables.PARAM2) as ArrayList<Service>
            originalRatesList = it.getSerializable(GlobalVariables.PARAM) as? ArrayList<Rates>
            ratesList = it.getSerializable(GlobalVariables.PARAM) as? ArrayList<Rates>
            // getInt gives 0 when the key is absent, and newInstance stores 0 for a null id. In
            // both cases hitUpdateRatesApi sends nothing.
            resellerId = it.getInt(GlobalVariables.PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rates_list, container, false)
    }

    override fun pinConfirmation(action: PinConfirmationNewDialog.Actions, pin: String) {
        if (action == PinConfirmationNewDialog.Actions.SUBMIT) {
            mapListToParams(pin)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first, because it creates the adapter the next statement attaches to. Without
        // it the safe cast yields null and row taps do nothing.
        initViews()
        (requireView().recycler_view?.adapter as? RatesListAdapter)?.setInteractionListener { rates, position ->
            selectedRatePosition = position as Int
            openEditRatesDialogFragment(rates)

        }
        view.update_rates_btn.setOnClickListener {
            val dialog = PinConfirmationNewDialog()
            dialog.interactionListener(this@RatesFragment)
            dialog.show(childFragmentManager, PinConfirmationNewDialog.TAG)
        }
    }

    override fun setInteractionListener(listener: (any: Any) -> Unit) {
        interactionListener = listener
    }

    private fun hitUpdateRatesApi() {
        val resellerActivity = activity as ResellerActivity
        (resellerId != 0).onTrue {
            resellerActivity.showProgress()
            RestClient.getRestAuthenticatedAdapter(resellerActivity.user.token)
                .updateRates(resellerId, editRates)
                .enqueue(object : Callback<GetResellerResponse> {
                    override fun onFailure(call: Call<GetResellerResponse>, t: Throwable) {
                        resellerActivity.hideProgress()
                        resellerActivity.onFailureResponse(t)
                    }

                    override fun onResponse(
                        call: Call<GetResellerResponse>,
                        response: Response<GetResellerResponse>
                    ) {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                resellerActivity.showMessage(resellerActivity.getString(R.string.rates_updated_successfully))
                            } else resellerActivity.handleErrorBody(response.errorBody())
                        } else resellerActivity.showMessage(resellerActivity.getString(R.string.some_thing_went_wrong))
                        // The progress indicator is hidden on every response outcome, and
                        // onFailure hides it too.
                        resellerActivity.hideProgress()
                    }
                })
        }

    }

    private fun openEditRatesDialogFragment(rate: Rates) {
        val dialog: EditRatesDialog = EditRatesDialog.newInstance(rate)
        dialog.setInteractionListener {
            populateRatesArrayOnEdit(it)
        }
        dialog.show(childFragmentManager, EditRatesDialog.getTAG())
    }

    private fun populateRatesArrayOnEdit(editRate: EditRate) {
        editRatesArray[selectedRatePosition] = editRate
        val rates = ratesList!![selectedRatePosition]

        // Rates keeps percentages as fractions while EditRate keeps whole percents. For example,
        // commission_pct 0.05 compares as 5.0, and an edited value of 7.0 is stored back as 0.07.
        if (rates.commission_pct?.times(100) != editRate.commissionPct)
            rates.commission_pct =
                editRate.commissionPct?.div(100)
        if (rates.conversion_rate != editRate.conversionRate)
            rates.conversion_rate = editRate.conversionRate
        if (rates.fee_pct?.times(100) != editRate.feePct)
            rates.fee_pct = editRate.feePct?.div(100)
        // Copied without a comparison, so the row always takes the dialog's enabled state.
        rates.enabled = editRate.enabled
        requireView().recycler_view.adapter?.notifyDataSetChanged()
    }


    private fun mapListToParams(pin: String) {
        // Map the rates list to editRates using mapRateToEditRate function
        editRates = EditRates()
        // A fresh body is built on every submit, so repeated submits never pile up rows.
        ratesList?.forEach { rate ->
            val editedRates = mapRateToEditRate(rate)
            editRates.rates.add(editedRates)
        }

        for (key in editRatesArray.keys) {
            Log.d("Key", key.toString())
            // Replaces the entry built from the list at the same index with the stored dialog
            // result. This lines up only because both are indexed with the header at 0.
            editRates.rates[key] = editRatesArray[key]!!
        }

        // Drops the entry built from the blank header row, leaving only real rates, in list order.
        editRates.rates.removeAt(0)
        // The PIN from the confirmation dialog travels in the same body as the rates.
        editRates.pin = pin
        hitUpdateRatesApi()
    }


    private fun mapRateToEditRate(rate: Rates): EditRate {
        val editRate = EditRate()
        editRate.commissionPct =
            rate.commission_pct?.times(100)
        editRate.feePct =
            rate.fee_pct?.times(100)
        editRate.conversionRate = (rate.conversion_rate)
        // A null enabled flag is sent as false.
        editRate.enabled = rate.enabled == true
        return editRate
    }


    private fun initViews() {
        ratesList?.let { rates ->
            requireView().recycler_view?.apply {
                layoutManager = LinearLayoutManager(pActivity, LinearLayoutManager.VERTICAL, false)
                createHeader(rates)
                adapter = RatesListAdapter(rates, services)
            }
        }
    }

    private fun createHeader(rates: ArrayList<Rates>) {
        // Changes the list it is given, which is ratesList itself, so every real rate sits one
        // index later than in the arguments. A view made anew finds the header already there.
        if (rates.isEmpty() || rates[0].service_id != null) rates.add(0, Rates())
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment RatesFragment.
         */
        @JvmStatic
        fun newInstance(rates: ArrayList<Rates>?, resellerId: Int?, services: ArrayList<Service>?) =
            RatesFragment().apply {
                // These keys are read back in onCreate, where a null reseller id arrives as 0.
                arguments = Bundle().apply {
                    putSerializable(GlobalVariables.PARAM, rates)
                    putInt(GlobalVariables.PARAM1, resellerId ?: 0)
                    putSerializable(GlobalVariables.PARAM2, services)
                }
            }
    }
}
