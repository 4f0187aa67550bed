/*
 * Lets the user change their password: three text listeners copy each field's text into the
 * fragment's currentPassword, newPassword and confirmPassword properties and show inline errors,
 * and the submit button calls sendRequest. sendRequest checks those stored values for blanks and a
 * match, then sends an authenticated change-password call through RestClient. On success it opens
 * LoginActivity and closes the host activity. The host activity must be a ParentActivity, because
 * every outcome is reported through its progress and message helpers.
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
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.response.ChangePasswordResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.screen.LoginActivity
import com.zaltavio.app.ezzerecharge.utils.onTextChangeListener
import com.zaltavio.app.ezzerecharge.utils.setOrRemoveError
import com.zaltavio.app.qreader.ParentActivity
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ChangePasswordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChangePasswordFragment : Fragment() {
    /**
     * Read from the arguments bundle in onCreate; no other code in this file reads them.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * These three properties are written only by the text listeners, so they hold the latest typed
     * text and stay null until a field is edited.
     */
    var currentPassword: String? = null
    var newPassword: String? = null
    var confirmPassword: String? = null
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
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextInputLayout>(R.id.new_password_layout)?.apply {
            editText?.let {
                // Only this listener passes 8 to onTextChangeListener; the other two use its
                // default.
                it.onTextChangeListener(8) { isValid, s ->
                    newPassword = s
                    // The checks run in order: text that passes the listener's check but fails
                    // validRegex gets the character-mix message, and text that fails the
                    // listener's check gets the length message. When no check fails, null is
                    // passed.
                    setOrRemoveError(when {
                        isValid && !ValidationUtility.validRegex(s) -> "Password must contain mix of capital letters, small letters, numbers and symbols."
                        !isValid -> "password must contain 8 digits"
                        else -> null
                    })

                }
            }
        }
        requireView().findViewById<TextInputLayout>(R.id.confirm_password_layout)?.apply {
            editText?.let {
                it.onTextChangeListener { isValid, s ->
                    confirmPassword = s
                    setOrRemoveError(when {
                        !isValid -> "password must contain 8 digits"
                        // This runs only when the confirm field changes. If the new password is
                        // edited afterwards, this error is not rechecked, so match() in
                        // sendRequest checks again.
                        isValid && !ValidationUtility.passwordMatch(s, newPassword.toString()) -> "Passwords do not match."
                        else -> null
                    })

                }
            }
        }
        requireView().findViewById<TextInputLayout>(R.id.current_password_layout)?.apply {
            editText?.let {
                it.onTextChangeListener { isValid, s ->
                    currentPassword = s
                    setOrRemoveError(when {
                        !isValid -> "current password must contain 8 digits"
                        else -> null
                    })
                }
            }
        }
        requireView().findViewById<Button>(R.id.submit_btn)?.setOnClickListener { sendRequest() }
    }

    /**
     * Each branch gives the user exactly one message. The order is blank fields first, then a
     * mismatch, then the network call.
     */
    private fun sendRequest() {
        if (validated()) {
            if (match())
                (activity as ParentActivity).apply {
                    // The request is sent only when the account info chain yields a level. The
                    // level value itself is unused, so a missing level silently sends nothing.
                    user.accountInfo?.user?.level?.toInt()?.let {
                        showProgress()
                        // The `?: return` fallbacks cannot trigger here, because validated() has
                        // already rejected null values.
                        RestClient.getRestAuthenticatedAdapter(user.token).changePassword(
                            currentPassword = currentPassword ?: return,
                            newPassword = newPassword ?: return,
                            confirmPassword = confirmPassword ?: return
                        ).enqueue(object : Callback<ChangePasswordResponse> {
                            // Transport errors such as no connectivity arrive here. The spinner is
                            // hidden before the host reports the throwable.
                            override fun onFailure(call: Call<ChangePasswordResponse>?, t: Throwable) {
                                hideProgress()
                                onFailureResponse(t)
                            }
                            override fun onResponse(call: Call<ChangePasswordResponse>?, response: Response<ChangePasswordResponse>?) {
                                hideProgress()
                                // A null response gives the generic string. A null body, as with a
                                // non-2xx reply, is passed to handleErrorBody. Otherwise the
                                // server's success flag decides the outcome.
                                response?.run {
                                    body()?.run {
                                        if (success == true) {
                                            showMessage(message)
                                            // After a successful change, LoginActivity is opened
                                            // and the current activity is finished, so the user
                                            // must sign in again.
                                            openActivity(LoginActivity::class.java)
                                            finish()
                                        } else
                                            showMessage(message)
                                    } ?: handleErrorBody(errorBody())
                                } ?: showMessage(getString(R.string.some_thing_went_wrong))
                            }
                        })

                    }


                }
            else
                (activity as ParentActivity).apply {
                    hideProgress()
                    showMessage("New password and Confirm password do not match!")
                }
        } else {
            (activity as ParentActivity).apply {
                hideProgress()
                showMessage("One or more fields is blank")
            }
        }
    }

    /**
     * This is exact string equality, so "Abc1!xyz" and "abc1!xyz" do not match.
     */
    private fun match(): Boolean = newPassword == confirmPassword

    private fun validated(): Boolean {
        // isNullOrBlank rejects null, an empty string, and whitespace-only input such as "   ".
        return !currentPassword.isNullOrBlank() && !newPassword.isNullOrBlank() && !confirmPassword.isNullOrBlank()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ChangePasswordFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ChangePasswordFragment().apply {
                // Storing the values in the arguments bundle lets onCreate restore them when the
                // system recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
