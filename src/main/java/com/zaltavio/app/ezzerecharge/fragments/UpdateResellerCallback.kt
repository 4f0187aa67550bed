/*
 * Handles the server reply to an update-reseller request after hiding the progress indicator.
 * Success true shows a confirmation and backs out of the ResellerActivity that hosts the fragment.
 * Success false or null shows fragment.findResellerError's message. An empty body goes to
 * handleErrorBody, a null response shows the generic error, and a network failure goes to
 * onFailureResponse.
 */
package com.zaltavio.app.ezzerecharge.fragments

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.Reseller
import com.zaltavio.app.ezzerecharge.model.response.CreateResellerResponse
import com.zaltavio.app.ezzerecharge.screen.ResellerActivity
import com.zaltavio.app.qreader.ParentActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateResellerCallback(
    private val activity: ParentActivity,
    private val reseller: Reseller,
    private val fragment: AddEditResellerFragment
) :
    Callback<CreateResellerResponse> {
    override fun onFailure(call: Call<CreateResellerResponse>?, t: Throwable) {
        activity.hideProgress()
        activity.onFailureResponse(t)
    }

    override fun onResponse(
        call: Call<CreateResellerResponse>?,
        response: Response<CreateResellerResponse>?
    ) {

        activity.hideProgress()

        if (response != null) {
            val accountResponse = response.body()
            if (accountResponse != null) {
                if (accountResponse.success == true) {
                    activity.showMessage("Reseller details updated successfully")
                    (fragment.activity as ResellerActivity).onBackPressed()
                } else {
                    val errorMessage = fragment.findResellerError(accountResponse)
                    activity.showMessage(errorMessage)
                }
            } else {
                activity.handleErrorBody(response.errorBody())
            }
        }else {
            activity.showMessage(activity.getString(R.string.some_thing_went_wrong))
        }
    }
}
