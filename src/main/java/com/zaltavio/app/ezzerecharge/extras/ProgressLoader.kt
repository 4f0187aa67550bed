/*
 * A loading dialog from the progress_loader layout with a transparent window background. The shown
 * flag guards show and dismissAllowingStateLoss, and only those two overrides change it.
 */
package com.zaltavio.app.ezzerecharge.extras

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zaltavio.app.ezzerecharge.R

class ProgressLoader : DialogFragment() {
    private var shown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off both back-button and outside-touch dismissal, so only code can close the
        // loader.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.progress_loader, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists by then; the safe calls cover a null
        // dialog.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // One loader at a time: a second show while it is up, or a hide while it is not, does nothing
    override fun show(manager: FragmentManager, tag: String?) {
        if (shown) return
        super.show(manager, tag)
        shown = true
    }

    override fun dismissAllowingStateLoss() {
        if (!shown) return
        shown = false
        super.dismissAllowingStateLoss()
    }
}
