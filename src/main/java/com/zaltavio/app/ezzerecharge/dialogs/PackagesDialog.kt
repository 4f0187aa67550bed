/*
 * Builds a full-width dialog with no title that reads a Service from its arguments and lists that
 * service's packages in a vertical RecyclerView. Create it with newInstance, because onCreate
 * reads the service back from the Bundle. onViewCreated then gives the service, the host activity
 * and the dialog to PackagesAdapter. The host must be a RequestActivity, or the cast in
 * onViewCreated throws.
 */
package com.zaltavio.app.ezzerecharge.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.PackagesAdapter
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.screen.RequestActivity

// Lists the packages of a service; a tap fills the amount in the RequestActivity that shows it
class PackagesDialog : DialogFragment() {

    private lateinit var service: Service

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments are missing, the null cannot be cast to the non-null Service and this
        // line throws.
        service = arguments?.getSerializable(GlobalVariables.PARAM) as Service
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.packages_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val requestActivity = activity as RequestActivity
        view.findViewById<RecyclerView>(R.id.packagesRecyclerView).apply {
            layoutManager = LinearLayoutManager(requestActivity)
            // Inside apply, this is the RecyclerView, so the dialog has to be named as
            // this@PackagesDialog.
            adapter = PackagesAdapter(service, requestActivity, this@PackagesDialog, requestActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, once the dialog window exists, so the width and height stick.
        // The safe calls cover a null dialog.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        const val TAG = "PackagesDialog"

        fun newInstance(service: Service): PackagesDialog {
            val fragment = PackagesDialog()
            val args = Bundle()
            args.putSerializable(GlobalVariables.PARAM, service)
            fragment.arguments = args
            return fragment
        }
    }
}
