/*
 * Shows one Rates entry in editable fields and, on submit, turns the edited values into an
 * EditRate that it passes to a callback set by the caller. newInstance puts the Rates into the
 * arguments bundle, onCreate reads it back, and onViewCreated fills the fields and then wires the
 * buttons. Submit runs validate, then makeEditRateObject, then the callback, and finally
 * dismisses. The show and dismiss overrides keep working after the host's state has been saved.
 */
package com.zaltavio.app.ezzerecharge.dialogs

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.body.EditRate
import com.zaltavio.app.ezzerecharge.model.response.Rates
import com.zaltavio.app.ezzerecharge.utils.applyDecimalFormatting
import com.zaltavio.app.ezzerecharge.utils.applyText

class EditRatesDialog : DialogFragment(), InteractionListener<EditRate> {

    /**
     * The callback is kept only in this field, not in the arguments bundle. If it is never set,
     * submit still dismisses the dialog but the EditRate goes nowhere.
     */
    override fun setInteractionListener(listener: (item: EditRate) -> Unit) {
        this.interactionListener = listener
    }
    private var interactionListener: ((item: EditRate) -> Unit)? = null
    /**
     * Stays null when there are no arguments or the stored value is not a Rates, because the as?
     * cast returns null instead of throwing. The fields then get null text.
     */
    private var rates: Rates? = null

    companion object {
        /**
         * show always adds the fragment under this tag and ignores the tag it is given.
         */
        private var TAG = "PaymentDialog"


        @JvmStatic
        fun newInstance(rates: Rates?): EditRatesDialog {
            val f = EditRatesDialog()
            val bd = Bundle()
            bd.putSerializable(GlobalVariables.PARAM, rates)
            f.arguments = bd
            return f
        }

        fun getTAG(): String {
            return TAG
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            rates = arguments!!.getSerializable(GlobalVariables.PARAM) as? Rates
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // DialogFragment puts the view returned by onCreateView into this dialog, so requireView()
        // in the later methods finds the fields of that view.
        val dialog = Dialog(context!!)
        if (dialog.window != null)
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val view = activity?.layoutInflater?.inflate(R.layout.edit_rates_dialog, null)
        dialog.setContentView(view!!)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_rates_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setDataIntoViews()
        clickListener()
    }

    private fun setDataIntoViews() {
        requireView().findViewById<TextInputEditText>(R.id.prefix)?.apply {
            applyText(rates?.service_id)
        }
        requireView().findViewById<TextInputEditText>(R.id.name)?.apply {
            applyText(KnownServices.servicesName.get(rates?.service_id))
        }
        requireView().findViewById<TextInputEditText>(R.id.rate)?.apply {
            // The conversion rate is shown unchanged, but commission and fee are multiplied by
            // 100, so a stored 0.025 appears as 2.5 before applyDecimalFormatting is applied.
            applyText(rates?.conversion_rate?.let { it.applyDecimalFormatting() })
        }
        requireView().findViewById<TextInputEditText>(R.id.commission)?.apply {
            applyText(rates?.commission_pct?.let { it * 100 }.applyDecimalFormatting())
        }
        requireView().findViewById<TextInputEditText>(R.id.charge)?.apply {
            applyText(rates?.fee_pct?.let { it * 100 }.applyDecimalFormatting())
        }
        requireView().findViewById<CheckBox>(R.id.enabled_checkbox)?.apply {
            // A null enabled value leaves the box unchecked.
            isChecked = rates?.enabled.let { it == true }
        }
    }

    private fun clickListener() {
        requireView().findViewById<Button>(R.id.submit)?.apply {
            setOnClickListener {
                // The callback runs only once all three fields parse. dismissAllowingStateLoss
                // follows it so the dialog closes even if state is already saved.
                if (validate()) {
                    interactionListener?.invoke(makeEditRateObject())
                    dismissAllowingStateLoss()
                }
            }
        }
        requireView().findViewById<Button>(R.id.cancel)?.apply {
            setOnClickListener {
                dismiss()
            }
        }
    }

    private fun validate(): Boolean {
        // Fields are checked in the order rate, charge, commission. The first one whose text is
        // empty or not a number gets the error and stops the check, so only one error shows at a
        // time.
        if (requireView().findViewById<TextInputEditText>(R.id.rate)?.text?.toString()?.toDoubleOrNull() == null) {
            requireView().findViewById<TextInputEditText>(R.id.rate).error = "This field cannot be blank"
            return false
        }
        if (requireView().findViewById<TextInputEditText>(R.id.charge)?.text?.toString()?.toDoubleOrNull() == null) {
            requireView().findViewById<TextInputEditText>(R.id.charge).error = "This field cannot be blank"
            return false
        }
        if (requireView().findViewById<TextInputEditText>(R.id.commission)?.text?.toString()?.toDoubleOrNull() == null) {
            requireView().findViewById<TextInputEditText>(R.id.commission).error = "This field cannot be blank"
            return false
        }
        // Errors are cleared only when every field passes, which removes any message left from an
        // earlier failed submit.
        requireView().findViewById<TextInputEditText>(R.id.commission).error = null
        requireView().findViewById<TextInputEditText>(R.id.rate).error = null
        requireView().findViewById<TextInputEditText>(R.id.charge).error = null
        return true
    }

    private fun makeEditRateObject(): EditRate {
        return EditRate().apply {
            conversionRate = requireView().findViewById<TextInputEditText>(R.id.rate)?.text?.toString()?.toDouble()
            feePct = requireView().findViewById<TextInputEditText>(R.id.charge)?.text?.toString()?.toDouble()
            commissionPct = requireView().findViewById<TextInputEditText>(R.id.commission)?.text?.toString()?.toDouble()
            enabled = requireView().findViewById<CheckBox>(R.id.enabled_checkbox)?.isChecked.let { it == true }
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity?.resources != null) {
            // The size is set here because the window is laid out by now: full width, height to
            // fit the content, centred.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.window?.setGravity(Gravity.CENTER)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Returns early if the fragment is already added, so a second call does not add it
            // twice.
            if (this.isAdded)
                return
            val ft = manager.beginTransaction()
            try {
                ft.add(this, TAG)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // Committing with state loss lets the dialog open after the host has saved its state,
            // where a plain commit would throw.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.message)
        }
    }

    override fun dismiss() {
        try {
            // If dismiss throws IllegalStateException after state is saved, the fragment is still
            // removed by allowing state loss.
            super.dismiss()
        } catch (e: IllegalStateException) {
            super.dismissAllowingStateLoss()
        }
    }
}
