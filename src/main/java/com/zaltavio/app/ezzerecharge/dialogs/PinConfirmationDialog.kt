/*
 * Shows a PIN dialog with no title that a tap outside cannot close. Submit checks the field with
 * ValidationUtility.isValidPinCode. A valid PIN goes to onPinSubmitted and the dialog closes. An
 * invalid one sets an error on the field and leaves the dialog open. The listener is taken in
 * onAttach and cleared in onDetach, and subclasses override onPinSubmitted to send the PIN
 * somewhere else.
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
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility

// Asks for the PIN and hands it to the host activity, which must implement OnFragmentInteractionListener
open class PinConfirmationDialog : DialogFragment() {

    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pin_confirmation_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pin = view.findViewById<TextInputEditText>(R.id.pin)
        view.findViewById<Button>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.submit).setOnClickListener {
            if (ValidationUtility.isValidPinCode(pin)) {
                onPinSubmitted(pin.text.toString())
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // activity has saved its state.
                dismissAllowingStateLoss()
            } else {
                pin.error = getString(R.string.pin_code_error)
            }
        }
    }

    protected open fun onPinSubmitted(pin: String) {
        // With no listener attached, the PIN is dropped without error.
        mListener?.pinConfirmation(Actions.SUBMIT, pin)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface is ignored, so mListener stays null.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the dialog keeps no reference to the activity after it detaches.
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun pinConfirmation(action: Actions, pin: String)
    }

    enum class Actions {
        SUBMIT
    }

    companion object {
        const val TAG = "PinConfirmationDialog"
    }
}
