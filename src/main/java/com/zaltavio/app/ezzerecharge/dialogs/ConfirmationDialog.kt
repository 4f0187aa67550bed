/*
 * Shows a modal summary of a FlexiRequestBody (amount, number and number type) and reports the
 * user's choice to the hosting activity. The host must implement OnFragmentInteractionListener,
 * which onAttach checks. The request arrives through the Bundle built by newInstance and is read
 * in onCreate. In onViewCreated, the request's pinRequired flag decides whether the primary button
 * sends NEXT or CONFIRM. Each button press calls the listener first and then dismisses, allowing
 * state loss; show and dismiss also tolerate calls made after the host has saved its state.
 */
package com.zaltavio.app.ezzerecharge.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.body.FlexiRequestBody

class ConfirmationDialog : DialogFragment() {
    private var requestBody: FlexiRequestBody? = null

    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Precondition: create through newInstance; a missing argument makes this cast throw.
        requestBody = arguments?.getSerializable(ARG_PARAM1) as FlexiRequestBody
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(activity?.layoutInflater?.inflate(R.layout.confirmation_dialog, null)!!)
        // Touching outside does not close it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.confirmation_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These fields may be null, which leaves the matching text view empty.
        view.findViewById<TextView>(R.id.confirm_amout).text = requestBody?.amount
        view.findViewById<TextView>(R.id.confirm_number).text = requestBody?.mobileNumber
        view.findViewById<TextView>(R.id.confirm_type).text = requestBody?.numberType
        view.findViewById<Button>(R.id.cancel_action).setOnClickListener {
            onButtonPressed(Actions.CANCEL)
        }
        // For example, pinRequired = true labels the button "next" and sends NEXT, so the host can
        // go on to ask for a PIN; otherwise the button sends CONFIRM.
        if (requestBody!!.pinRequired) {
            view.findViewById<Button>(R.id.confirm_action).text = getString(R.string.next)
            view.findViewById<Button>(R.id.confirm_action).setOnClickListener {
                onButtonPressed(Actions.NEXT)
            }
        } else {
            view.findViewById<Button>(R.id.confirm_action).text = getString(R.string.confirm)
            view.findViewById<Button>(R.id.confirm_action).setOnClickListener {
                onButtonPressed(Actions.CONFIRM)
            }
        }
    }


    /**
     * Adding the same instance twice would throw, so an already added dialog is ignored.
     * commitAllowingStateLoss avoids a crash when called after onSaveInstanceState, and any
     * failure is only printed.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (this.isAdded) {
                return
            }
            val ft = manager.beginTransaction()
            try {
                ft.add(this, TAG)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * dismiss throws IllegalStateException once state is saved, so it falls back to the state-loss
     * variant.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (ex: IllegalStateException) {
            super.dismissAllowingStateLoss()
        }

    }

    /**
     * The listener is notified before the dismiss; calling this while detached throws because
     * mListener is null.
     */
    fun onButtonPressed(action: Actions) {
        mListener!!.onConfirmation(action)
        dismissAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Fails fast at attach time instead of at the first button press.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the detached fragment holds no reference to the activity.
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onConfirmation(action: Actions)
    }

    enum class Actions {
        NEXT,
        CONFIRM,
        CANCEL
    }

    companion object {
        var TAG = "ConfirmationDialog"
            private set

        private var ARG_PARAM1 = "ARG_PARAM1"

        fun newInstance(requestBody: FlexiRequestBody): ConfirmationDialog {
            val fragment = ConfirmationDialog()
            val args = Bundle()
            // The body must stay Serializable to pass through the Bundle and survive re-creation.
            args.putSerializable(ARG_PARAM1, requestBody)
            fragment.arguments = args
            return fragment
        }
    }
}
