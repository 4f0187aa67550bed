/*
 * Handles the server reply to a create-reseller request, and every path first hides the progress
 * indicator. A network failure goes to onFailureResponse. A reply with success false shows
 * fragment.findResellerError's message. A missing body passes the error body to handleErrorBody,
 * and a null response shows the generic error string. A successful reply whose starting balance is
 * not zero, or is null, shows nothing.
 */
package com.zaltavio.app.ezzerecharge.fragments

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.Reseller
import com.zaltavio.app.ezzerecharge.model.response.CreateResellerResponse
import com.zaltavio.app.qreader.ParentActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateResellerCallback(private val activity: ParentActivity, private val reseller: Reseller, private val fragment: AddEditResellerFragment): Callback<CreateResellerResponse> {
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
            val resellerResponse = response.body()
            if (resellerResponse != null) {
                // success is nullable, so only an explicit true enters this branch; null takes the
                // error path.
                if (resellerResponse.success == true) {
                    val startingBalance = reseller.startingBalance
                    // Only a reseller created with a zero starting balance is confirmed here
                    if(startingBalance != null && startingBalance.toInt() == 0){
                        activity.showMessage("Reseller added Successfully!")
                        // Going back leaves the form after the confirmation message.
                        activity.onBackPressed()
                    }

                } else {
                    val errorMessage = fragment.findResellerError(resellerResponse)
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
