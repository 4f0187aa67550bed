/*
 * Shows one payment history entry in a read-only, untitled dialog. newInstance puts the
 * PaymentHistory into the fragment arguments, onCreate reads it back, and onViewCreated writes its
 * amount, type, note, balance and date into the layout. Type 1 is labelled and coloured as a
 * payment, and any other type as a return. The host activity must implement
 * OnFragmentInteractionListener, which onAttach checks before onCreate runs. show and dismiss are
 * overridden so that they can still run after the host has saved its state.
 */
package com.zaltavio.app.ezzerecharge.dialogs

import android.annotation.SuppressLint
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
import androidx.fragment.app.FragmentTransaction
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.response.PaymentHistory
import com.zaltavio.app.ezzerecharge.utils.applyText
import com.zaltavio.app.ezzerecharge.utils.hideIfemptyText
import com.zaltavio.app.ezzerecharge.utils.textColor
import com.zaltavio.app.qreader.ParentActivity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Listener set by dismissListener; nothing in this class reads it.
 */
class PaymentHistoryDialog : DialogFragment() {
    private var parentActivity: ParentActivity? = null
    private var mListener: OnFragmentInteractionListener? = null
    private var interactionListener: InteractionListener<Any>? = null
    private var paymentHistoryItem: PaymentHistory? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument key and type here must match what newInstance writes.
        paymentHistoryItem = arguments?.getSerializable(ARG_PARAM1) as PaymentHistory
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog gets no title bar, and tapping outside it does not close it; only the cancel
        // button or the back key closes it.
        val dialog = Dialog(context!!)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(activity?.layoutInflater?.inflate(R.layout.payment_history_dialog, null)!!)
        dialog.setCanceledOnTouchOutside(false)
        return dialog;
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.payment_history_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Amount and balance are shown divided by 100 and converted to text.
        requireView().findViewById<TextView>(R.id.amount)?.apply {
            hideIfemptyText((paymentHistoryItem?.amount?.div(100)).toString())
        }
        // Only type 1 counts as a payment; any other value, or a missing item, takes the return
        // branch with red text.
        if (paymentHistoryItem?.type == 1) {
            requireView().findViewById<TextView>(R.id.type)?.apply {
                applyText("Payment")
            }
            requireView().findViewById<TextView>(R.id.type)?.apply {
                textColor(R.color.colorGreen)
            }
            requireView().findViewById<TextView>(R.id.amount)?.apply {
                textColor(R.color.colorGreen)
            }
        } else {
           requireView().findViewById<TextView>(R.id.type)?.apply {
                applyText("Return")
            }
            requireView().findViewById<TextView>(R.id.type)?.apply {
                textColor(R.color.add_employer_red)
            }
            requireView().findViewById<TextView>(R.id.amount)?.apply {
                textColor(R.color.add_employer_red)
            }
        }
        requireView().findViewById<TextView>(R.id.description)?.apply {
            hideIfemptyText(paymentHistoryItem?.note)
        }
        requireView().findViewById<TextView>(R.id.balance)?.apply {
            hideIfemptyText((paymentHistoryItem?.balance?.div(100)).toString())
        }
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        @SuppressLint("SimpleDateFormat") val dateFormat = SimpleDateFormat("dd MMM yyyy")
        requireView().findViewById<TextView>(R.id.date)?.apply {
            // updated_on is formatted by ValidationUtility.getFormattedDate and upper-cased in the
            // device locale, so month names come out in capitals.
            hideIfemptyText(ValidationUtility.getFormattedDate(paymentHistoryItem?.updated_on).toString().uppercase(Locale.getDefault()))
        }
        requireView().findViewById<Button>(R.id.cancel_action).setOnClickListener {
            dismiss()
        }

    }
    companion object {
        /**
         * The setter is private, so callers can read the tag but cannot change it.
         */
        var TAG = "PaymentHistoryDialog"
            private set
        private val ARG_PARAM1 = "ARG_PARAM1"
        fun newInstance(paymentHistory: PaymentHistory) =
                PaymentHistoryDialog().apply {
                    arguments = Bundle().apply {
                        putSerializable(ARG_PARAM1, paymentHistory)
                    }
                }
    }

    /**
     * Returns this, so it can be chained on newInstance before show.
     */
    fun dismissListener(listener: InteractionListener<Any>): PaymentHistoryDialog {
        this.interactionListener = listener
        return this
    }

    /**
     * The tag argument is ignored and TAG is always used. The early return on isAdded stops a
     * second tap from adding the same instance twice.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (isAdded) return
            val ft: FragmentTransaction = manager.beginTransaction()
            try {
                ft.add(this, TAG)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // Committing with state loss allowed lets the dialog open even after the host has
            // saved its state, where a plain commit would throw.
            ft.commitAllowingStateLoss()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    /**
     * A normal dismiss throws IllegalStateException once state is saved, so it falls back to the
     * variant that allows state loss.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (ex: IllegalStateException) {
            super.dismissAllowingStateLoss()
        }
    }
    enum class Actions {
        CANCEL
    }

    /**
     * Requires an attached host, because mListener is set only between onAttach and onDetach.
     */
    fun onButtonPressed(action: Actions) {
        mListener!!.onConfirmation(action)
        dismissAllowingStateLoss()
    }

    /**
     * Attaching fails at once with a RuntimeException when the host context does not implement the
     * interface, so the dialog cannot be used from any other host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onConfirmation(action: Actions)
    }
}
