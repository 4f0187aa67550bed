/*
 * Inflates the profile layout and fills username, level, balance and credit limit from the account
 * info held by the host ParentActivity. Both amounts are shown with two decimals after dividing by
 * 100.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.utils.applyText
import com.zaltavio.app.qreader.ParentActivity

// Shows the signed-in user's account details; amounts are kept in minor units
class ProfileDetailsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a ParentActivity, or the cast throws. Every later field uses safe
        // calls, so missing account data reaches applyText as null.
        val accountInfo = (activity as ParentActivity).user.accountInfo
        view.findViewById<TextView>(R.id.username).applyText(accountInfo?.user?.username)
        view.findViewById<TextView>(R.id.level).applyText(accountInfo?.user?.level?.toString())
        view.findViewById<TextView>(R.id.balance).applyText(accountInfo?.balance?.let { "%.2f".format(it / 100) })
        // Dividing by 100.0 gives a fractional result whatever the stored type: 12345 becomes
        // "123.45".
        view.findViewById<TextView>(R.id.credit_limit).applyText(accountInfo?.user?.credit_limit?.let { "%.2f".format(it / 100.0) })
    }
}
