/*
 * Hosts one profile-related fragment at a time in profile_fragment_container, chosen by an integer
 * ACTION_ID passed in the launching intent. attachAppropriateFragment swaps the fragment in and
 * records its class simple name in fragmentTag. changeToolbarTitle then reads that tag to set the
 * action bar title. Because attachAppropriateFragment is public with defaults, it can be called
 * again to replace the current fragment.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.os.Bundle
import androidx.fragment.app.Fragment

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.dialogs.PaymentHistoryDialog
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.fragments.ChangePasswordFragment
import com.zaltavio.app.ezzerecharge.fragments.ChangePinFragment
import com.zaltavio.app.ezzerecharge.fragments.ProfileDetailsFragment
import com.zaltavio.app.ezzerecharge.fragments.RatesFragment
import com.zaltavio.app.ezzerecharge.fragments.ReceivedPaymentFragment
import com.zaltavio.app.ezzerecharge.model.response.GetResellerResponse
import com.zaltavio.app.qreader.ParentActivity

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : ParentActivity(), PaymentHistoryDialog.OnFragmentInteractionListener {

    // Action id read from the launch intent in onCreate; it selects the first fragment shown.
    private var action_id = 0
    // Shared between attachAppropriateFragment, which sets it, and changeToolbarTitle, which reads
    // it.
    private var fragmentTag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // Expects ACTION_ID to be present in the extras as a serialized Int.
        action_id = intent.extras?.getSerializable(GlobalVariables.ACTION_ID) as Int
        setSupportActionBar(profile_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        attachAppropriateFragment(action_id)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation is routed through the back handling, so it behaves like pressing back.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Maps 0 to profile details, 1 to change password, 2 and 3 to change PIN, and 4 to received
    // payments. Any other value, including the default -1, shows profile details. For example,
    // action_id 3 attaches ChangePinFragment and sets the title "Change Pin".
    fun attachAppropriateFragment(action_id: Int = -1, data: GetResellerResponse? = null, position: Int? = null) {
        val fragment: Fragment
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        when (action_id) {
            0 -> {
                fragmentTag = ProfileDetailsFragment::class.java.simpleName
                fragment = ProfileDetailsFragment()
            }
            1 -> {
                fragmentTag = ChangePasswordFragment::class.java.simpleName
                fragment = ChangePasswordFragment()
            }
            2 -> {
                fragmentTag = ChangePinFragment::class.java.simpleName
                fragment = ChangePinFragment()
            }
            3 -> {
                fragmentTag = ChangePinFragment::class.java.simpleName
                fragment = ChangePinFragment()
            }
            4 -> {
                fragmentTag = ReceivedPaymentFragment::class.java.simpleName
                fragment = ReceivedPaymentFragment()
            }
            else -> {
                fragmentTag = ProfileDetailsFragment::class.java.simpleName
                fragment = ProfileDetailsFragment()
            }
        }
        // replace removes whatever fragment the container held and tags the new one with its class
        // simple name.
        transaction.replace(R.id.profile_fragment_container, fragment, fragmentTag).commit()
        // Must run after fragmentTag is assigned above, since the title is chosen from that tag.
        changeToolbarTitle()
        hideProgress()
    }

    // Matches the tag against fragment class simple names; a tag that matches none leaves the
    // current title unchanged.
    private fun changeToolbarTitle() {
        if (fragmentTag == ProfileDetailsFragment::class.java.simpleName)
            supportActionBar?.title = "Profile details"
        else if (fragmentTag == ChangePasswordFragment::class.java.simpleName)
            supportActionBar?.title = "Change Password"
        else if (fragmentTag == ChangePinFragment::class.java.simpleName)
            supportActionBar?.title = "Change Pin"
        else if (fragmentTag == ReceivedPaymentFragment::class.java.simpleName)
            supportActionBar?.title = "Receive History"
        else if (fragmentTag == RatesFragment::class.java.simpleName)
            supportActionBar?.title = "Rates"
    }

    override fun onConfirmation(action: PaymentHistoryDialog.Actions) {
        TODO("Not yet implemented")
    }

    override fun setChildView() {
    }

}
