/*
 * Handles a reseller lookup for the reseller screen. A successful body with at least one rate
 * triggers a second, authenticated request for default-country services. The items, all services
 * and rates from that request are stored on the activity before the fragment for the chosen item
 * is attached. An empty or null rates list shows a message, a null body goes to handleErrorBody,
 * and a non-2xx status shows the generic error.
 */
package com.zaltavio.app.ezzerecharge.screen

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.response.GetResellerResponse
import com.zaltavio.app.ezzerecharge.model.response.ServiceResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class FetchRatesCallback internal constructor(
    private val id: Int,
    private val activity: ResellerActivity,
    private val item: Int
) : Callback<GetResellerResponse> {
    override fun onFailure(call: Call<GetResellerResponse>?, t: Throwable) {
        activity.hideProgress()
        activity.onFailureResponse(t)
    }

    override fun onResponse(
        call: Call<GetResellerResponse>?,
        response: Response<GetResellerResponse>
    ) {
        if (response.isSuccessful) {
            val resellerResponse = response.body()
            if (resellerResponse != null) {

                val rates = resellerResponse.rates
                // Rates are only checked for presence here; the activity's rates are later taken
                // from the services response, not from this one.
                if (rates != null && rates.isNotEmpty())
                    RestClient.getRestAuthenticatedAdapter(activity.user.token)
                        .getDefaultCountryServices()
                        .enqueue(object : Callback<ServiceResponse> {
                            override fun onFailure(call: Call<ServiceResponse>?, t: Throwable?) {
                                activity.hideProgress()
                                t?.let { activity.onFailureResponse(it) }
                            }

                            override fun onResponse(
                                call: Call<ServiceResponse>?,
                                response: Response<ServiceResponse>?
                            ) {
                                // A null response, body or items list returns early through
                                // handleErrorBody, before anything on the activity is assigned.
                                activity.defaultCountryServices = response?.body()?.items ?: return activity.handleErrorBody(response?.errorBody())
                                // Cleared first so the id list holds only ids from this response's
                                // items, in the same order.
                                activity.defaultCountryServicesArray.clear()

                                for (service in activity.defaultCountryServices) {
                                    activity.defaultCountryServicesArray.add(service.id)
                                }

                                // The !! throws if allServices or rates is null, even after items
                                // were stored.
                                activity.services = response?.body()?.allServices!!

                                activity.rates = response?.body()?.rates!!

                                // item and id come unchanged from the constructor;
                                // resellerResponse is the outer body, captured by the inner
                                // callback.
                                activity.attachAppropriateFragment(item, resellerResponse, id)
                            }
                        })
                else {
                    activity.hideProgress()
                    activity.showMessage("No available rates for this reseller")
                }


            } else {

                activity.handleErrorBody(response.errorBody())

            }

        } else {

            activity.hideProgress()
            activity.showMessage(activity.getString(R.string.some_thing_went_wrong))
        }
    }
}
