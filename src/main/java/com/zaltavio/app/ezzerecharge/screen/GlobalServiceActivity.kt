/*
 * Hosts either a country list or a services screen in one fragment container, chosen by an action
 * id taken from the launching intent. onCreate sets up the toolbar and a header with the user's
 * name and balance, then calls attachAppropriateFragment. That method swaps the fragment and
 * records its tag in fragmentTag, which changeToolbarTitle then reads. Only the services screen
 * goes on the back stack, so back and the up arrow pop it before leaving the activity.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.fragments.CountriesFragment
import com.zaltavio.app.ezzerecharge.fragments.ServicesFragment
import com.zaltavio.app.ezzerecharge.model.Country
import com.zaltavio.app.qreader.ParentActivity

class GlobalServiceActivity : ParentActivity() {

    /**
     * Tag of the fragment last attached; changeToolbarTitle compares it with ServicesFragment's
     * simple name.
     */
    private var fragmentTag: String = ""
    private var action_id: Int = 0

    override fun setChildView() {
        TODO("Not yet implemented")
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_global_service)

        // The launching intent must carry ACTION_ID as an Int, because the extra is cast to a
        // non-null Int.
        action_id = intent.extras?.getSerializable(GlobalVariables.ACTION_ID) as Int

        // Set the global_toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.global_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        findViewById<TextView>(R.id.header_name).text = user.username?.capitalize()

        user.accountInfo?.apply {
            // The balance is divided by 100 and formatted with the device's default locale, so the
            // decimal separator can be a comma.
            val f = balance / 100
            findViewById<TextView>(R.id.header_fund).text = String.format("%.2f", f)
        }

        attachAppropriateFragment(action_id)

    }

    fun attachAppropriateFragment(action: Int = -1, callback: Int? = null, country: Country? = null) {
        var autoTag: String? = null

        val transaction = supportFragmentManager.beginTransaction()

        val replaceTransaction: FragmentTransaction

        // 1 opens the services of a country, anything else the country list
        when (action) {

            0 -> {
                fragmentTag = CountriesFragment::class.java.simpleName
                replaceTransaction = transaction.replace(
                    R.id.global_fragment_container,
                    CountriesFragment(),
                    fragmentTag
                )
            }

            1 -> {
                autoTag = ServicesFragment::class.java.simpleName
                fragmentTag = ServicesFragment::class.java.simpleName
                replaceTransaction = transaction.replace(
                    R.id.global_fragment_container,
                    ServicesFragment.newInstance(country ?: Country()),
                    fragmentTag
                )
            }

            else -> {
                fragmentTag = CountriesFragment::class.java.simpleName
                replaceTransaction = transaction.replace(
                    R.id.global_fragment_container,
                    CountriesFragment(),
                    fragmentTag
                )
            }

        }

        // Only action 1 sets autoTag, so only the services screen gets a back-stack entry that
        // onBackPressed can pop.
        if (autoTag != null) {
            replaceTransaction.addToBackStack(autoTag)
        }
        replaceTransaction.commit()


        // Runs after commit and uses the fragmentTag just set. For the country list the title is
        // left unchanged.
        changeToolbarTitle(country)
        hideProgress()
    }

    /**
     * Change Toolbar Title on specific Fragment
     */
    private fun changeToolbarTitle(country: Country? = null) {

        if (fragmentTag == ServicesFragment::class.java.simpleName) {
            if (country != null) {
                supportActionBar?.title = "${country.name} Services"
            } else {
                supportActionBar?.title = "Services"
            }
        }

    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val f = fm.backStackEntryCount

        // A services entry on the back stack is popped first. With none, the default back
        // behaviour applies.
        if (f > 0) {
            supportFragmentManager.popBackStackImmediate()
        } else super.onBackPressed()

    }

    //UP Arrow on Toolbar
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

}
