/*
 * Builds one labelled check box for a reseller form and keeps the reseller's serviceRatesSelection
 * map in step with it. On construction the layout is inflated, and the box takes its tag and label
 * from checkBoxModel. The map is then seeded: in edit mode from the reseller's saved serviceRates,
 * otherwise by marking every rate enabled. After that, each toggle rewrites the map entries for
 * the group of services the box controls, chosen by the indexes in checkBoxModel.indexRange. Each
 * map entry is keyed by a service id and holds a one-entry map from that same id to its enabled
 * flag.
 */
package com.zaltavio.app.ezzerecharge.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.FrameLayout

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.CheckBoxModel
import com.zaltavio.app.ezzerecharge.model.Reseller
import com.zaltavio.app.ezzerecharge.model.response.Rates
import com.zaltavio.app.ezzerecharge.utils.onCheckListener

/**
 * rates must be non-null whenever the reseller has a selection map, because both the seeding path
 * and the 2..3 toggle path dereference it with !!.
 */
class CustomCheckBox @JvmOverloads constructor(
    context: Context,
    private val attributes: AttributeSet? = null,
    private val defStyleRes: Int = 0,
    private val checkBoxModel: CheckBoxModel?,
    private val reseller: Reseller?,
    private val inEdit: Boolean = false,
    private val rates: ArrayList<Rates>?,
    private val defaultRates: ArrayList<String>,
    private val mobileTopUps: ArrayList<String>
) : FrameLayout(context, attributes, defStyleRes) {

    init {
        // Runs after the constructor properties are assigned, so applyStyling can already read
        // checkBoxModel and the rate lists.
        init()
    }

    private fun init() {
        inflate(context, R.layout.custom_check_box, this)
        applyStyling()
    }

    private fun applyStyling() {
        // If the inflated layout has no _check_box view, nothing is seeded and no listener is
        // attached.
        val checkBox = findViewById<CheckBox>(R.id._check_box)
        if (checkBox != null) {
            checkBox.tag = checkBoxModel?.id
            checkBox.text = checkBoxModel?.name
            // Seeding runs before the listener is installed, so setting isChecked while restoring
            // edit state does not reach appendAsPerService through this listener.
            populateDefaultSelections()
            checkBox.onCheckListener {
                appendAsPerService(it)
            }
        }
    }

    private fun populateDefaultSelections() {
        if (inEdit)
            addChecksOfReseller()
        else {
            // Outside edit mode every rate starts enabled; for example, rates with service_id 3
            // and 7 yield "3" -> {"3": true} and "7" -> {"7": true}. Nothing happens when the
            // reseller or its map is null.
            reseller?.serviceRatesSelection?.let { selection ->
                rates!!.forEach { rate ->
                    selection[rate.service_id.toString()] = hashMapOf(rate.service_id.toString() to true)
                }
            }
        }
    }

    // Index 0..1: the default rate matching this box, 2..3: all other non-default rates, 4..5: mobile top-ups
    private fun addChecksOfReseller() {
        // Each index in the range runs one branch, so a range of 2..3 runs the middle branch twice
        // with the same result; a missing model falls back to 0..0, which is the default-rate
        // branch.
        val range = checkBoxModel?.indexRange ?: IntRange(0, 0)
        range.forEach {
            when (it) {
                in 0..1 -> {
                    // The !! throws when the reseller is null or has no serviceRates list.
                    reseller?.serviceRates!!.forEach { rate ->
                        if (defaultRates.contains(rate.service?.id.let { id -> id ?: String }) && rate.service?.id.toString() == checkBoxModel?.id.toString()) {
                            val serviceId = rate.service?.id.toString()
                            reseller?.serviceRatesSelection?.remove(serviceId)
                            val serviceStatus = rate.enabled
                            // Only a rate whose service id equals this box's id sets the check
                            // state; if none match, the box keeps its inflated state.
                            findViewById<CheckBox>(R.id._check_box)?.isChecked = serviceStatus
                            reseller?.serviceRatesSelection?.put(
                                rate.service?.id.toString(),
                                hashMapOf(rate.service?.id.toString() to serviceStatus)
                            )
                        }
                    }
                }
                in 2..3 -> {
                    // The box ends up checked only if every matching rate is enabled; with no
                    // matching rates it stays checked.
                    var status = true
                    reseller?.serviceRates!!.forEach { rate ->
                        if (!defaultRates.contains(rate.service?.id.let { id -> id ?: String })) {
                            val serviceId = rate.service?.id.toString()
                            reseller?.serviceRatesSelection?.remove(serviceId)
                            val serviceStatus = rate.enabled
                            reseller?.serviceRatesSelection?.put(
                                rate.service?.id.toString(),
                                hashMapOf(rate.service?.id.toString() to serviceStatus)
                            )
                            if (!serviceStatus) status = false
                        }
                    }
                    findViewById<CheckBox>(R.id._check_box)?.isChecked = status
                }
                in 4..5 -> {
                    // The same all-enabled rule applies to the mobile top-up services.
                    var status = true
                    reseller?.serviceRates!!.forEach { rate ->
                        if (mobileTopUps.contains(rate.service?.id.let { id -> id ?: String })) {
                            val serviceId = rate.service?.id.toString()
                            reseller?.serviceRatesSelection?.remove(serviceId)
                            val serviceStatus = rate.enabled
                            reseller?.serviceRatesSelection?.put(
                                rate.service?.id.toString(),
                                hashMapOf(rate.service?.id.toString() to serviceStatus)
                            )
                            if (!serviceStatus) status = false
                        }
                    }
                    findViewById<CheckBox>(R.id._check_box)?.isChecked = status
                }
            }
        }
    }

    /**
     * Receives the new checked state and writes it into the selection map for every service this
     * box controls, using the same index branches as the edit restore.
     */
    private fun appendAsPerService(value: Boolean){
        reseller?.serviceRatesSelection?.let { selection ->
            val range = checkBoxModel?.indexRange ?: IntRange(0, 0)
            range.forEach {
                when(it) {
                    in 0..1 -> {
                        // Only the default id equal to this box's id is written, so entries for
                        // other default boxes are left untouched.
                        defaultRates.forEach { id ->
                            if (id == checkBoxModel?.id.toString()){
                                if (selection.containsKey(id)){
                                    selection.remove(id)
                                }
                                selection[id] = hashMapOf(id to value)
                            }
                        }
                    }
                    in 2..3 -> {
                        // Unlike the other branches, this one only overwrites ids already present
                        // in the map, so a non-default rate that was never seeded is not added.
                        rates!!.forEach { rate ->
                            if (!defaultRates.contains(rate.service_id.toString())) {
                                if (selection.containsKey(rate.service_id.toString())) {
                                    selection.remove(rate.service_id.toString())
                                    selection[rate.service_id.toString()] = hashMapOf(rate.service_id.toString() to value)
                                }
                            }
                        }
                    }
                    in 4..5 -> {
                        // Every mobile top-up id receives the new state and is inserted if absent.
                        mobileTopUps.forEach { id ->
                            if (selection.containsKey(id)){
                                selection.remove(id)
                            }
                            selection[id] = hashMapOf(id to value)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val BKASH_ID = "_bKash_id"
        const val DBBL_ID = "_dbbl_id"
        const val FLEXILOAD_ID = "_flexiload_id"
        const val BKASH = "bKash"
        const val FLEXILOAD = "Flexiload"
        const val DBBL = "Rocket"
    }
}
