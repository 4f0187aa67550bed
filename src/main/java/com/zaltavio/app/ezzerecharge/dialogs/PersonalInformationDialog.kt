/*
 * Edits a person's name, mobile number, note and email in an untitled dialog and hands the result
 * back through a callback. newInstance stores any existing PersonalInformation in the arguments,
 * onCreate reads it back, and onViewCreated fills the fields and wires the buttons. Submit builds
 * a new PersonalInformation from the current field text and passes it to the listener given to
 * setInteractionListener; a dialog made anew by the system has none, and submit then only closes
 * it. Like the payment dialog, show and dismiss tolerate a host whose state is already saved.
 */
package com.zaltavio.app.ezzerecharge.dialogs

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.PersonalInformation

class PersonalInformationDialog : DialogFragment(), InteractionListener<PersonalInformation> {

    companion object {
        var TAG = "PersonalInfoDialog"
            private set
        private const val ARG_PARAM1 = "ARG_PARAM1"

        /**
         * A null argument is allowed and gives a dialog with empty fields.
         */
        @JvmStatic
        fun newInstance(information: PersonalInformation?) =
            PersonalInformationDialog().apply {
                arguments = Bundle().apply {
                    // The value is stored under GlobalVariables.PARAM, and onCreate reads the same
                    // key.
                    putSerializable(GlobalVariables.PARAM, information)
                }
            }
    }

    /**
     * Set only through setInteractionListener; it is lost when the system makes the dialog anew.
     */
    private var listener: ((sendTo: PersonalInformation) -> Unit)? = null
    private var personalInformation: PersonalInformation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The safe cast leaves personalInformation null when the stored value is missing or of
            // another type.
            personalInformation =
                requireArguments().getSerializable(GlobalVariables.PARAM) as? PersonalInformation
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(activity?.layoutInflater?.inflate(R.layout.personal_information_dialog, null)!!)
        dialog.setCanceledOnTouchOutside(false)
        return dialog;
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.personal_information_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setDataIntoViews()
        clickListener()
    }

    /**
     * Always builds a fresh object from the field text instead of changing the one passed in, so
     * the caller's original stays untouched until it takes the result.
     */
    private fun makePersonalInformation(): PersonalInformation {
        val personalInfo = PersonalInformation()
        personalInfo.name = requireView().findViewById<TextInputEditText>(R.id.full_name)?.text.toString()
        personalInfo.phone = requireView().findViewById<TextInputEditText>(R.id.mobile)?.text.toString()
        personalInfo.note = requireView().findViewById<TextInputEditText>(R.id.note_edit_text)?.text.toString()
        personalInfo.email = requireView().findViewById<TextInputEditText>(R.id.email)?.text.toString()

        return personalInfo
    }

    private fun clickListener() {
        requireView().findViewById<Button>(R.id.cancel)?.apply {
            setOnClickListener { dismiss() }
        }
        requireView().findViewById<Button>(R.id.submit)?.apply {
            setOnClickListener {
                // The callback receives the data before the dialog closes, while the views can
                // still be read.
                listener?.invoke(makePersonalInformation())
                dismiss()
            }
        }
    }

    private fun setDataIntoViews() {
        // With no initial data the fields keep whatever the layout defines.
        if (personalInformation != null) {
            requireView().findViewById<TextInputEditText>(R.id.full_name)?.apply {
                setText(personalInformation!!.name)
            }
            requireView().findViewById<TextInputEditText>(R.id.mobile)?.apply {
                setText(personalInformation!!.phone)
            }
            requireView().findViewById<TextInputEditText>(R.id.note_edit_text)?.apply {
                setText(personalInformation!!.note)
            }
            requireView().findViewById<TextInputEditText>(R.id.email)?.apply {
                setText(personalInformation!!.email)
            }
        }
    }

    override fun setInteractionListener(listener: (sendTo: PersonalInformation) -> Unit) {
        this.listener = listener
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // The tag argument is ignored in favour of TAG, and an instance that is already added
            // is not added again.
            if (isAdded) return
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
     * Falls back to dismissAllowingStateLoss when a normal dismiss throws because state has
     * already been saved.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (ex: IllegalStateException) {
            super.dismissAllowingStateLoss()
        }
    }

}
