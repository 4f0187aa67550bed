/*
 * Completes a flexi top-up from the request screen. Progress is hidden first on every response
 * path. A successful result passes the typed number to saveMobileNumber and updateMobileList,
 * clears the form, flags the dashboard for a balance refresh and goes back. Otherwise the error
 * found in the response, handleErrorBody or a generic message is shown.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.widget.AutoCompleteTextView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.body.FlexiRequestBody
import com.zaltavio.app.ezzerecharge.model.response.FlexiRequestResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class FlexiRequestCallback internal constructor(private val requestBody: FlexiRequestBody, private val activity: RequestActivity) :
    Callback<FlexiRequestResponse> {
    override fun onFailure(call: Call<FlexiRequestResponse>?, t: Throwable?) {
        activity.hideProgress()
        activity.onFailureResponse(t!!)
    }

    override fun onResponse(
        call: Call<FlexiRequestResponse>?,
        response: Response<FlexiRequestResponse>?
    ) {
        activity.hideProgress()

        if (response != null) {

            val flexiResponse = response.body()
            if (flexiResponse != null) {
                if (flexiResponse.success) {
                    activity.showMessage("Request has been sent successfully!")


                    activity.saveMobileNumber(activity.findViewById<AutoCompleteTextView>(R.id.ed_number).text.toString())
                    activity.updateMobileList(activity.findViewById<AutoCompleteTextView>(R.id.ed_number).text.toString())
                    activity.clearViews()
                    // Set before leaving, so DashBoardActivity.onResume fetches the balance again
                    // when it returns to the front.
                    DashBoardActivity.refreshRequired = true
                    activity.goBack()

                } else {

                    // findError is called inside with(activity), as an extension the activity
                    // brings into scope.
                    activity.showMessage(with(activity) { response.findError() })
                }


            } else {

                activity.handleErrorBody(response.errorBody())

            }
        }

        else{

            activity.showMessage(activity.getString(R.string.some_thing_went_wrong))
        }
    }
}
