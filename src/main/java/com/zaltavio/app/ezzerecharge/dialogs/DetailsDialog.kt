/*
 * Read-only dialog showing a reseller's account fields: name, credit limit, API and overbalance
 * flags, enabled state and level. newInstance puts the ResellerModel into the Bundle under
 * GlobalVariables.PARAM, and onCreate reads it back. onViewCreated fills the text views through
 * applyText and wires the close button. onResume stretches the dialog window to full width and
 * centers it. show and dismiss swallow the state-loss errors the same way ConfirmationDialog does.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.ResellerModel
import com.zaltavio.app.ezzerecharge.utils.applyText
import kotlin.jvm.JvmStatic

class DetailsDialog : DialogFragment() {

    private var reseller: ResellerModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val p = it.getSerializable(GlobalVariables.PARAM)
            // Anything other than a ResellerModel, including a null argument, leaves reseller null
            // instead of throwing.
            reseller = if (p is ResellerModel) {
                p
            } else {
                null
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        val window = dialog.window
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(
            activity?.layoutInflater?.inflate(
                R.layout.payment_dialog,
                null
            )!!
        )
        // Unlike the confirmation dialog, a touch outside closes this one.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.details_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has returned the view, so the view!! calls inside are non-null
        // here.
        setDataIntoViews()
        view.findViewById<TextView>(R.id.close)?.apply {
            setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Each value is turned into text with toString before applyText; a null reseller or field
     * passes null instead. For example, credit_limit 500 becomes "500".
     */
    private fun setDataIntoViews() {
        view!!.findViewById<TextView>(R.id.name)?.apply {
            applyText(reseller?.username)
        }
        view!!.findViewById<TextView>(R.id.credit_limit)?.apply {
            applyText(reseller?.credit_limit?.toString())
        }
        view!!.findViewById<TextView>(R.id.api_allowed)?.apply {
            applyText(reseller?.api_allowed?.toString())
        }
        view!!.findViewById<TextView>(R.id.enabled)?.apply {
            applyText(reseller?.enabled?.toString())
        }
        view!!.findViewById<TextView>(R.id.level)?.apply {
            applyText(reseller?.level?.toString())
        }
        view!!.findViewById<TextView>(R.id.overbalance_allowed)?.apply {
            applyText(reseller?.overbalance_allowed?.toString())
        }
    }

    /**
     * Window size is set here because the dialog window is laid out only after onStart, so an
     * earlier setLayout would not take effect.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            if (activity!!.resources != null) {
                val width = ViewGroup.LayoutParams.MATCH_PARENT
                val height = ViewGroup.LayoutParams.WRAP_CONTENT
                // MATCH_PARENT by WRAP_CONTENT makes the dialog span the screen width while its
                // height follows its content.
                if (dialog != null) dialog!!.window?.setLayout(width, height)
                if (dialog != null) dialog!!.window?.setGravity(Gravity.CENTER)
            }
        }
    }


    /**
     * Adding the same instance twice would throw, so an already added dialog is ignored.
     * commitAllowingStateLoss lets it show after onSaveInstanceState. Failures are printed and
     * also logged under TAG.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (isAdded) {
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
            Log.e(TAG, e.message)
        }
    }

    /**
     * Falls back to dismissAllowingStateLoss when the normal dismiss is refused after state
     * saving.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (ex: IllegalStateException) {
            super.dismissAllowingStateLoss()
        }
    }

    companion object {
        var TAG = "DetailsDialog"
            get() = "$field"
            private set

        @JvmStatic
        fun newInstance(reseller: ResellerModel?): DetailsDialog {
            val fragment = DetailsDialog()
            val args = Bundle()
            args.putSerializable(GlobalVariables.PARAM, reseller)
            fragment.arguments = args
            return fragment
        }
    }
}
