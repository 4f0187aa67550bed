/*
 * Lets the user change a four-digit pin by sending the current, new and confirm values to the
 * server. Listeners on the three text fields copy the latest text into fields and set or clear
 * inline errors as the user types. The submit button runs `sendRequest`, which checks that no
 * field is blank and that the new and confirm values are equal before it posts the call. The reply
 * goes to the host `ParentActivity`, which is used for progress, messages, error handling and
 * closing the screen, so this fragment must be hosted by that activity.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.utils.onTextChangeListener
import com.zaltavio.app.ezzerecharge.utils.setOrRemoveError
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.response.ChangePasswordResponse
import com.zaltavio.app.qreader.ParentActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 * Use the [ChangePinFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChangePinFragment : Fragment() {
    /**
     * Filled from the arguments bundle in onCreate, under the keys that newInstance writes.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * The latest text of each field, written only by the text listeners in onViewCreated and read
     * by validated, match and sendRequest; each stays null until its field first reports a change.
     */
    internal var newPin: String? = null
    internal var confirmPin: String? = null
    internal var currentPin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val newPinLayout = requireView().findViewById<TextInputLayout>(R.id.new_pin_layout)
        // The 4 is passed through to onTextChangeListener; the callback's isValid flag alone picks
        // between the error text and null.
        newPinLayout?.editText?.onTextChangeListener(4) { isValid: Boolean, text: String ->
            newPin = text
            newPinLayout.setOrRemoveError(if (!isValid) "pin must contain 4 digits" else null)
        }

        val confirmPinLayout = requireView().findViewById<TextInputLayout>(R.id.confirm_pin_layout)
        confirmPinLayout?.editText?.onTextChangeListener { isValid: Boolean, text: String ->
            confirmPin = text
            // When the text is valid it is compared with newPin.toString(), so with no new pin
            // typed yet the comparison is against the string "null"; an invalid text always shows
            // the four-digit message, whatever newPin holds.
            confirmPinLayout.setOrRemoveError(if (isValid) if (!ValidationUtility.passwordMatch(text, newPin.toString())) "Pins do not match." else null else "pin must contain 4 digits")
        }

        val currentPinLayout = requireView().findViewById<TextInputLayout>(R.id.current_pin_layout)
        currentPinLayout?.editText?.onTextChangeListener { isValid: Boolean, text: String ->
            currentPin = text
            currentPinLayout.setOrRemoveError(if (!isValid) "current pin must contain 4 digits" else null)
        }

        val submitBtn = requireView().findViewById<Button>(R.id.submit_btn)
        // Requests go out only from this click; typing never sends anything.
        submitBtn?.setOnClickListener { sendRequest() }
    }

    /**
     * Runs three gates in order: blank check, equality check, then a non-null user level. Failing
     * either of the first two shows a message; failing the third returns without a message or a
     * request.
     */
    private fun sendRequest() {
        if (validated()) {
            if (match()) {
                // This cast throws if the host is not a ParentActivity or the fragment is
                // detached.
                val activity = activity as ParentActivity
                activity.user.accountInfo?.user?.level?.toInt()?.let {
                    activity.showProgress()
                    // Once validated() has passed, all three values are non-null, so these nested
                    // lets always reach the request.
                    currentPin?.let { currentPinValue ->
                        newPin?.let { newPinValue ->
                            confirmPin?.let { confirmPinValue ->
                                RestClient.getRestAuthenticatedAdapter(activity.user.token).changePin(
                                    currentPinValue,
                                    newPinValue,
                                    confirmPinValue
                                ).enqueue(object : Callback<ChangePasswordResponse> {
                                    // Transport failures hide the spinner and pass the throwable
                                    // to the activity.
                                    override fun onFailure(call: Call<ChangePasswordResponse>?, t: Throwable) {
                                        activity.hideProgress()
                                        activity.onFailureResponse(t)
                                    }

                                    override fun onResponse(
                                        call: Call<ChangePasswordResponse>?,
                                        response: Response<ChangePasswordResponse>?
                                    ) {
                                        activity.hideProgress()
                                        if (response != null) {
                                            response.body()?.let { response ->
                                                if(response.success == true){
                                                    activity.showMessage(response.message)
                                                    // Closes the host activity, so the fragment goes
                                                    // with it.
                                                    activity.finish()
                                                }else{
                                                    activity.showMessage(response.message)
                                                }
                                            } ?: run {
                                                // A response with no parsed body, such as a non-2xx
                                                // reply, is handed over as its raw error body.
                                                activity.handleErrorBody(response.errorBody())
                                            }
                                        } else {
                                            activity.showMessage(activity.getString(R.string.some_thing_went_wrong))
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            } else {
                val activity = activity as ParentActivity
                activity.hideProgress()
                activity.showMessage("New pin and confirm pin do not match!")
            }
        } else {
            val activity = activity as ParentActivity
            activity.hideProgress()
            activity.showMessage("One or more fields is blank")
        }
    }

    private fun validated(): Boolean {
        // isNullOrBlank treats whitespace-only text such as "   " as blank.
        return !currentPin.isNullOrBlank() && !newPin.isNullOrBlank() && !confirmPin.isNullOrBlank()
    }

    private fun match(): Boolean {
        // Plain string equality: "1234" and "1234" match, while "1234" and "1234 " do not.
        return newPin == confirmPin
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ChangePinFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ChangePinFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

/**
 * Bundle keys shared by newInstance and onCreate.
 */
private const val ARG_PARAM1 = "param1"

private const val ARG_PARAM2 = "param2"
