/*
 * Runs the screen where a user enters a phone number and amount and sends a recharge or
 * mobile-banking request for the Service passed in the launching intent. onCreate wires everything
 * in a fixed order: it reads the service, sets serviceName and serviceType from the service's
 * name, attaches listeners that depend on serviceName, loads saved numbers, then applies either a
 * preselected package or the operator and country spinners. Operator, country and radio-button
 * choices all write into the shared requestBody (service id, numberType), and serviceName is also
 * replaced by radio choices outside flexiload mode. Sending goes through a confirmation dialog
 * and, when asked, a PIN dialog, whose callbacks end in makeAServerCall.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonElement
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.MobileBankingServicesAdapter
import com.zaltavio.app.ezzerecharge.adapter.PackagesAdapter
import com.zaltavio.app.ezzerecharge.dialogs.ConfirmationDialog
import com.zaltavio.app.ezzerecharge.dialogs.PackagesDialog
import com.zaltavio.app.ezzerecharge.dialogs.PinConfirmationDialog
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.extras.SharedPreferences
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.extras.hideIfNotFlexiload
import com.zaltavio.app.ezzerecharge.model.KnownOperators
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.NumberType
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.model.body.FlexiRequestBody
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.utils.onTextChangeListener
import com.zaltavio.app.qreader.ParentActivity
import kotlinx.android.synthetic.main.activity_request.*

class RequestActivity : ParentActivity(),
    ConfirmationDialog.OnFragmentInteractionListener,
    PinConfirmationDialog.OnFragmentInteractionListener {

    // Single request object shared by the whole screen: spinner and radio listeners set service
    // and numberType, makeRequestObject fills number, amount and pinRequired, and pinConfirmation
    // adds the PIN before it is sent.
    var requestBody: FlexiRequestBody? = FlexiRequestBody()
    lateinit var numberList: ArrayList<String>
    lateinit var adapter: ArrayAdapter<String>

    private var pAdapter: PackagesAdapter? = null
    private var customPrefix: Boolean = false
    var services = ArrayList<String>()
    var countries = ArrayList<String>()
    var isServiceSelected = false

    // Starts as the intent's service and is replaced whenever the operator spinner matches a
    // service by name, so later validation and the offers button use the operator the user picked.
    var service: Service? = null

    // serviceType groups screens ("flexiload" or "Mobile Banking"), while serviceName is what
    // makeAServerCall sends along with the body and what picks the text listeners.
    var serviceType: String? = null
    var serviceName: String? = null

    // The order matters: user must be loaded before any spinner is filled, service must be read
    // before showAppropriateView branches on it, and clickListeners must follow
    // showAppropriateView because it picks listeners by serviceName.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreference = SharedPreferences(this)
        user = sharedPreference.user
        setContentView(R.layout.activity_request)
        setViews()
        getIntentData()
        showAppropriateView()
        clickListeners()
        mobileNumbersHandling()
        checkForPackageRequest()
        // Clears the dashboard's static selection so a later launch does not reuse this service or
        // its package.
        DashBoardActivity.service = null
        DashBoardActivity.showServicePackages = true
    }

    // With a package already chosen, the amount is fixed, offers are hidden, postpaid is dropped
    // and numberType is forced to prepaid; the early return skips the operator spinners entirely.
    private fun checkForPackageRequest() {
        service?.selectedPackage?.let {
            supportActionBar?.title = "${service?.name}-${it.title}"
            ed_amount.setText(it.amount)
            ed_amount.isEnabled = false
            offer_btn.visibility = View.GONE
            amount_layout.layoutParams.width = number_layout.layoutParams.width
            ed_amount.layoutParams.width = ed_number.layoutParams.width
            otherRadioGroup.visibility = View.GONE

            // Walks children from the end so removeViewAt does not shift the indices still to be
            // visited.
            if (otherRadioGroup.childCount > 0) {
                for (i in otherRadioGroup.childCount - 1 downTo 0) {
                    val o = otherRadioGroup.getChildAt(i)
                    if (o is RadioButton && o.text.toString() == getString(R.string.postpaid)) {
                        otherRadioGroup.removeViewAt(i)
                    } else if (o is RadioButton && o.text.toString() == getString(R.string.prepaid)) {
                        o.isEnabled = false
                    }
                }
            }
            requestBody?.numberType = "prepaid"
            return
        }
        service?.let { serv ->
            supportActionBar?.title =
                if (serv.is_mobile_banking != null && serv.is_mobile_banking == true)
                    serv.name
                else
                    KnownServices.map[serv.id] ?: serv.name

            drop_down?.let {
                // The spinners and the number watcher are set up only when the extension returns
                // true for this service name.
                if (it.hideIfNotFlexiload(serv.name ?: "")) {
                    country_drop_down.hideIfNotFlexiload(serv.name ?: "")
                    setupSpinner(serv.is_mobile_banking ?: false)
                    addTextChangeListener()
                }
            }
        }
    }

    private fun addTextChangeListener() {
        // Only in flexiload mode does each keystroke re-run operator detection from the number
        // prefix.
        ed_number.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (serviceName == "flexiload")
                    handleNumber(ed_number)
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    private fun onNumberChangeListener(s: String?) {
        // A null text counts as length -1, so both null and fewer than three characters reset the
        // operator spinner to its placeholder.
        if ((s?.length ?: -1) < 3) {
            if ((s?.length ?: -1) < 3) {
                drop_down?.setSelection(0)
            }
        }
    }

    // For top-up, fills the operator spinner with top-up services of the default country and the
    // country spinner with every country; for mobile banking, hides both spinners and shows the
    // banking services in a four-column grid instead.
    private fun setupSpinner(isMobileBanking: Boolean) {
        if (isMobileBanking.not()) {
            val map = HashMap<String, String?>()
            // Keyed by service id, so two services with the same id give one entry; HashMap gives
            // no guaranteed order for the resulting list.
            user.accountInfo?.allServices?.forEach { it ->
                if (it.is_mobile_top_up && it.country.is_default) {
                    map[it.id.toString()] = it.name
                }
            }

            services = map.values.toMutableList() as ArrayList<String>

            // Index 0 is always the placeholder, which the operator listener ignores.
            services.add(0, "Select an operator")
            drop_down?.let {
                it.onItemSelectedListener = onSpinnerItemSelectedListener
                it.adapter = ArrayAdapter(
                    this, android.R.layout.simple_spinner_dropdown_item,
                    services
                )
                it.setSelection(0)
            }
            val mapp = HashMap<String, String>()
            var defaultCountry = ""
            user.accountInfo?.countries?.forEach {
                if (it.is_default) {
                    defaultCountry = it.name
                }
                mapp[it.id.toString()] = it.name.toString()
            }

            countries = mapp.values.toMutableList() as ArrayList<String>

            country_drop_down?.let {
                it.onItemSelectedListener = onCountrySpinnerItemSelectedListener
                it.adapter = ArrayAdapter(
                    this, android.R.layout.simple_spinner_dropdown_item,
                    countries
                )
                // Starts on the account's default country; the assignment in the loop keeps the
                // last default seen.
                it.setSelection(countries.indexOf(defaultCountry))
            }

        } else {
            drop_down.visibility = View.GONE
            country_drop_down.visibility = View.GONE
            mobileBankingServicesRecyclerView.visibility = View.VISIBLE

            val servicesAdapter = MobileBankingServicesAdapter(
                ArrayList(createServiceList(KnownServices.modeMobileBanking)),
                this@RequestActivity
            )
            mobileBankingServicesRecyclerView.apply {
                layoutManager = GridLayoutManager(this@RequestActivity, 4)
                adapter = servicesAdapter
            }
        }
    }


    // On a country choice, the operator spinner is refilled with top-up services whose country
    // name equals the chosen one, ignoring case, and reset to the placeholder.
    private val onCountrySpinnerItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, selected: Int, id: Long) {
                drop_down?.setSelection(selected)
                var mapp = HashMap<String, String>()
                var map = HashMap<String, String>()

                user.accountInfo?.countries?.forEach {
                    map[it.id.toString()] = it.name.toString()
                }
                // The country list is rebuilt from a map built the same way as in setupSpinner so
                // that position selected is read against that ordering.
                countries = map.values.toMutableList() as ArrayList<String>

                var selected_country = countries[selected]
                user.accountInfo?.allServices?.forEach {
                    if (it.is_mobile_top_up &&
                        it.country.name.toLowerCase() == selected_country.toLowerCase()
                    ) {
                        mapp[it.id.toString()] = it.name
                    }
                }
                services = mapp.values.toMutableList() as ArrayList<String>

                services.add(0, "Select an operator")
                drop_down?.let {
                    it.adapter = ArrayAdapter(
                        this@RequestActivity,
                        android.R.layout.simple_spinner_dropdown_item,
                        services
                    )
                }

                drop_down?.setSelection(0)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

    // Refills serviceNumberTypeMap with each matching service's number types under a key of the
    // form "prefix_id"; serviceSelected matches the part before "_" and stores the part after as
    // the radio button tag. Only the mobile-banking mode returns services; the other modes return
    // an empty list and exist for the map.
    private fun createServiceList(mode: String): List<Service> {
        if (mode == KnownServices.modeMobileBanking) {
            val serviceList = ArrayList<Service>()
            user.accountInfo?.allServices?.forEach {
                // Mobile-banking services of the default country get their name, icon and color
                // replaced by the KnownServices entry for their id, and their key becomes
                // mappedName_id. The non-null assertions throw if no icon or color exists for the
                // mapped name.
                if (it.is_mobile_banking && it.country.is_default) {

                    val mappedServiceName = KnownServices.map[it.id]
                    if (mappedServiceName != null) {
                        it.name = mappedServiceName
                        it.icon_id = KnownServices.getIconOfService(it.name)!!
                        it.service_name_color = KnownServices.getColorOfService(it.name)!!
                        serviceNumberTypeMap[mappedServiceName + "_" + it.id.toString()] =
                            it.numberTypes
                    }
                    serviceList.add(it)
                }

            }
            // Keeps the first service of each name, so services sharing a mapped name show once in
            // the grid.
            return serviceList.distinctBy { it.name }
        } else if (mode == KnownServices.modeFlexiload) {
            user.accountInfo?.allServices?.forEach {
                if (it.is_mobile_top_up) {
                    // Top-up keys repeat the id on both sides, e.g. id "7" gives "7_7", so
                    // serviceSelected("7", modeFlexiload) matches it.
                    serviceNumberTypeMap[it.id + "_" + it.id.toString()] = it.numberTypes
                }
            }
            return ArrayList()
        } else {
            user.accountInfo?.allServices?.forEach {
                // The remaining mode takes services that are neither top-up nor mobile banking,
                // keyed the same way as top-up.
                if (!it.is_mobile_top_up && !it.is_mobile_banking) {
                    serviceNumberTypeMap[it.id + "_" + it.id.toString()] = it.numberTypes
                }

            }
            return ArrayList()
        }
    }

    // Scratch map: serviceSelected replaces it, fills it through createServiceList and drains it
    // with iterator.remove.
    private var serviceNumberTypeMap = HashMap<String, ArrayList<NumberType>>()

    // Finds the service whose name equals the chosen spinner text, ignoring case (the last match
    // wins), stores it as service and requestBody.service, and builds its number-type radio
    // buttons unless the placeholder is chosen.
    private val onSpinnerItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, selected: Int, id: Long) {
                drop_down?.setSelection(selected)
                var selectedSrv: Service? = null
                user.accountInfo?.allServices?.forEach {
                    if (it.name.toLowerCase() == drop_down?.selectedItem?.toString()?.toLowerCase() ?: "") {
                        selectedSrv = it
                        service = it
                        requestBody?.service = it.id
                    }
                }
                if (drop_down?.selectedItem?.toString() ?: "" != "Select an operator") {
                    serviceSelected(selectedSrv?.id ?: "", KnownServices.modeFlexiload)
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }

    // Replaces every radio button with one per number type of the services whose key starts with
    // name. The id comes from parsing the number type id, privateImeOptions carries its value and
    // the tag carries the key's id part. CashIn buttons are added at once and the rest after the
    // loop, so CashIn types come first.
    fun serviceSelected(name: String, mode: String) {

        if (otherRadioGroup.childCount > 0) {
            for (i in otherRadioGroup.childCount - 1 downTo 0) {
                val o = otherRadioGroup.getChildAt(i)
                if (o is RadioButton) {
                    otherRadioGroup.removeViewAt(i)
                }
            }
        }
        otherRadioGroup.clearCheck()
        isServiceSelected = true
        // A new map, since the iterator below removes every entry it visits.
        serviceNumberTypeMap = HashMap()
        createServiceList(mode)
        val iterator = serviceNumberTypeMap.iterator()
        val radioButtons = ArrayList<RadioButton>()
        while (iterator.hasNext()) {
            val value: MutableMap.MutableEntry<String, ArrayList<NumberType>> = iterator.next()
            if (value.key.split("_")[0] == name) {

                value.value.forEach {
                    if (it.value == "CashIn") {
                        val radioButton = RadioButton(this)
                        radioButton.text = it.name
                        // Integer.parseInt throws NumberFormatException if a number type id is not
                        // numeric.
                        radioButton.id = Integer.parseInt(it.id)
                        radioButton.privateImeOptions = it.value
                        radioButton.setTag(value.key.split("_")[1])
                        val layoutParams =
                            RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.WRAP_CONTENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.setMargins(0, 0, 5, 0)
                        otherRadioGroup.addView(radioButton, layoutParams)
                    } else {
                        val radioButton = RadioButton(this)
                        radioButton.text = it.name
                        radioButton.id = Integer.parseInt(it.id)
                        radioButton.privateImeOptions = it.value
                        radioButton.setTag(value.key.split("_")[1])
                        val layoutParams =
                            RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.WRAP_CONTENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.setMargins(0, 0, 5, 0)
                        radioButton.layoutParams = layoutParams
                        radioButtons.add(radioButton)
                    }

                }
            }
            iterator.remove()
        }
        radioButtons.forEach {
            otherRadioGroup.addView(it)
        }
        // Registered before defaults are checked below, so that default selection already sets
        // requestBody.numberType. Known labels map to fixed values ("CashIn", "CashOut",
        // "prepaid", "postpaid"); any other label falls back to the value kept in
        // privateImeOptions.
        otherRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (group.findViewById<View>(checkedId) != null) {
                val radioButton = group.findViewById<View>(checkedId) as RadioButton
                if (radioButton.isChecked) {
                    (otherRadioGroup.getChildAt(otherRadioGroup.childCount - 1) as RadioButton).error = null
                    if (mode == KnownServices.modeMobileBanking) {

                        if (radioButton.text.toString() == getString(R.string.cash_in)) {
                            requestBody?.numberType = "CashIn"
                        } else if (radioButton.text.toString() == getString(R.string.cash_out)) {
                            requestBody?.numberType = "CashOut"
                        } else {
                            requestBody?.numberType = radioButton.privateImeOptions.toString()
                        }
                    } else if (mode == KnownServices.modeFlexiload) {
                        if (radioButton.text.toString() == getString(R.string.prepaid)) {
                            requestBody?.numberType = "prepaid"
                        } else if (radioButton.text.toString() == getString(R.string.postpaid)) {
                            requestBody?.numberType = "postpaid"
                        } else {
                            requestBody?.numberType = radioButton.privateImeOptions.toString()
                        }
                    } else {
                        if (radioButton.text.toString() == getString(R.string.cash_in)) {
                            requestBody?.numberType = "CashIn"
                        } else if (radioButton.text.toString() == getString(R.string.cash_out)) {
                            requestBody?.numberType = "CashOut"
                        } else {
                            requestBody?.numberType = radioButton.privateImeOptions.toString()
                        }
                    }

                    // Outside flexiload mode the chosen button's tag, the id part of its key,
                    // becomes serviceName and is sent to the server.
                    if (mode != KnownServices.modeFlexiload) serviceName = radioButton.tag as String

                } else {
                    radioButton.isChecked = false
                }
            }

        }
        // Walking from the end, each CashIn or prepaid button is checked, so the group keeps the
        // earliest of them; if none exists, the first child is checked instead.
        if (otherRadioGroup.childCount > 0) {
            var defaultIsSet = false
            for (i in otherRadioGroup.childCount - 1 downTo 0) {
                val o = otherRadioGroup.getChildAt(i)
                if (o is RadioButton) {
                    if (o.privateImeOptions == "CashIn" || o.privateImeOptions == "prepaid") {
                        defaultIsSet = true
                        o.isChecked = true
                    } else {
                        o.isChecked = false
                    }
                }
            }

            if (defaultIsSet.not()) {
                (otherRadioGroup.getChildAt(0) as RadioButton).isChecked = true
            }
        }
        otherRadioGroup.visibility = View.VISIBLE
    }

    // Applies a package amount: the amount is locked, postpaid is removed, prepaid is checked and
    // disabled, and numberType is set to prepaid.
    fun populateAmountFromPackage(amount: String) {
        ed_amount.setText(amount)
        ed_amount.isEnabled = false
        if (otherRadioGroup.childCount > 0) {
            for (i in otherRadioGroup.childCount - 1 downTo 0) {
                val o = otherRadioGroup.getChildAt(i)
                if (o is RadioButton && o.text.toString() == getString(R.string.postpaid)) {
                    otherRadioGroup.removeViewAt(i)

                } else if (o is RadioButton && o.text.toString() == getString(R.string.prepaid)) {
                    o.isChecked = true
                    o.isEnabled = false
                }
            }
        }
        requestBody?.numberType = "prepaid"
    }

    // While one to three characters are typed, shows an error unless they are one of the service's
    // comma-separated prefixes; e.g. prefix "017,013" with "01" typed gives an error until "017".
    // From three characters on, a matching prefix triggers the length check with
    // minimumNumberLength, or 11 when absent. At exactly three characters both blocks run.
    private fun validMobileNumberWithService(selectedService: Service) {
        with(ed_number.text.toString()) {
            if (length > 0 && length <= 3) {
                if (selectedService.prefix.split(",").toTypedArray().contains(take(3)).not()) {
                    number_layout.error = null
                    number_layout.error =
                        "Invalid number prefix for selected service. Switch to ( ${selectedService.prefix})"
                } else {
                    number_layout.error = null
                }
            }
            if (length >= 3) {
                if (selectedService.prefix.split(",").toTypedArray().contains(take(3))) {

                    ValidationUtility.validLength(
                        number_layout,
                        selectedService.minimumNumberLength ?: 11
                    )
                }
            }
        }

    }

    override fun setChildView() {
        // Hands the root view of the inflated layout to ParentActivity.
        setChildView(send_now.rootView)
    }

    private fun clickListeners() {
        send_now.setOnClickListener(SendRequestClickListener(this))

        // The offers button only acts in flexiload mode; it looks up the service named by the
        // operator spinner and opens its packages, or shows a message when it has none or nothing
        // matches.
        offer_btn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                if (serviceType == "flexiload") {
                    var service: Service? = null
                    user.accountInfo?.allServices?.forEach {
                        if (it.name.toLowerCase() == drop_down?.selectedItem?.toString()?.toLowerCase() ?: "") {
                            service = it
                        }
                    }

                    val selectedService = service
                    if (selectedService != null) {
                        if (selectedService.packages.size > 0)
                            openPackagesDialog(selectedService)
                        else
                            showMessage("No available offers for selected service")
                    } else {
                        showMessage("Please select an operator  first")
                    }
                }
            }

        })

        // Listeners are chosen once from serviceName at this point: flexiload numbers get
        // NumberTextListener, others only clear errors.
        number_layout?.editText?.also { et ->
            if (serviceName == "flexiload") {
                et.onTextChangeListener(
                    NumberTextListener(et, number_layout, this)
                )
            } else {
                et.onTextChangeListener(
                    RemoveErrorTextListener(et, number_layout, this)
                )
            }
        }

        // The plain error-clearing listener is used only for "Mobile Banking" and "flexiload"; any
        // other serviceName, including bkash, dbbl and nagad, gets AmountTextListener.
        amount_layout?.editText?.also { et ->
            if (serviceName == "Mobile Banking" || serviceName == "flexiload")
                et.onTextChangeListener(
                    RemoveErrorTextListener(et, amount_layout, this)
                )
            else et.onTextChangeListener(
                AmountTextListener(amount_layout, this)
            )
        }
    }

    internal fun removeErros(et: EditText, layout: TextInputLayout) {
        // An empty field keeps its error; any text clears it.
        if (et.text.length > 0) layout.error = null
    }

    // Detects the operator from the first three digits: it finds the id of the country whose name
    // matches the country spinner, ignoring case, then among that country's top-up services picks
    // the last one whose comma-separated prefixes contain those digits. E.g. "0171234" gives "017"
    // and selects the service listing "017". Selecting it in drop_down fires the operator
    // listener, which updates service and the radio buttons.
    internal fun handleNumber(et: EditText) {
        var mapp = HashMap<String, String>()
        var operator_name: String = ""
        var allPrefixes = ""
        val number = et.text.toString()
        var selected_country = ""
        user.accountInfo?.countries?.forEach {
            Log.d("name", it.name.toString().toLowerCase())
            Log.d("spinner_name", this.country_drop_down?.selectedItem?.toString()?.toLowerCase() ?: "NNNNNNNN")

            if (it.name.toString().toLowerCase() == country_drop_down?.selectedItem?.toString()?.toLowerCase() ?: "") {
                selected_country = it.id.toString()
            }
        }

        user.accountInfo?.allServices?.forEach {
            if (it.country.id.toString().toLowerCase() == selected_country.toLowerCase()) {

                if (it.is_mobile_top_up) {
                    mapp[it.id.toString()] = it.name
                    if (number.length >= 3) {
                        // operator is picked by the first three digits of the number
                        val prefix = et.text.toString().take(3)
                        val servicePrefix = it.prefix
                        allPrefixes += servicePrefix + ","
                        if (servicePrefix.split(",").toTypedArray().contains(prefix))
                            operator_name = it.name
                    }
                }
            }
        }

        // Every branch clears the number error, whether an operator matched or not.
        if (number.length >= 3) {
            if (operator_name != "") {
                number_layout.error = null
                services = mapp.values.toMutableList() as ArrayList<String>
                services.add(0, "Select an operator")
                val pos = services.indexOf(operator_name)
                drop_down?.setSelection(pos)
            } else {
                number_layout.error = null
            }
        } else {
            number_layout.error = null
        }

    }

    // Loads saved numbers as suggestions for the number field, removing duplicates; if the cast
    // fails the original list is kept, and a null list becomes empty.
    private fun mobileNumbersHandling() {
        var list = getMobileNumbers()
        list?.toMutableList()?.also {
            try {
                list = it.distinct() as ArrayList<String>?
            } catch (e: Exception) {
            }
        }
        numberList = list ?: ArrayList<String>()

        adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1, numberList
        )


        ed_number.setAdapter(adapter)
    }

    private fun getIntentData() {
        // The extra must be present; a missing one makes the non-null cast throw.
        service = this.intent.extras?.getSerializable(GlobalVariables.SERVICE_OBJECT_KEY) as Service

    }

    // Installs the toolbar with an up arrow, which onSupportNavigateUp turns into a back press.
    private fun setViews() {

        setSupportActionBar(request_toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.let {
            it.setDisplayShowHomeEnabled(true)
        }
        setChildView()
    }

    private fun showAppropriateView() {
        // The or operator on Boolean does not short-circuit, so every comparison runs; names
        // matching flexiload or one of the listed operators share the flexiload flow.
        if (service?.name.equals(KnownServices.flexiload)
            or service?.name.equals(KnownOperators.gp)
            or service?.name.equals(KnownOperators.airtel)
            or service?.name.equals(KnownOperators.banglalink)
            or service?.name.equals(KnownOperators.teletalk)
            or service?.name.equals(KnownOperators.robi)

        ) {
            serviceName = "flexiload"
            serviceType = "flexiload"
        } else if (service?.name.equals(KnownServices.mobileBanking)) {
            serviceName = "Mobile Banking"
            serviceType = "Mobile Banking"
            offer_btn.visibility = View.GONE
            amount_layout.layoutParams.width = number_layout.layoutParams.width
            ed_amount.layoutParams.width = ed_number.layoutParams.width
            mobileBankingServicesLabel.visibility = View.VISIBLE

        } else if (service?.name.equals(KnownServices.bkash)) {
            // bkash, dbbl and nagad use the Cash In / Cash Out radio group with CashIn preset, and
            // have no offers button.
            serviceName = "bkash"
            serviceType = "Mobile Banking"
            showOtherRadioGroup()
            offer_btn.visibility = View.GONE
            amount_layout.layoutParams.width = number_layout.layoutParams.width
            ed_amount.layoutParams.width = ed_number.layoutParams.width

        } else if (service?.name.equals(KnownServices.dbbl)) {
            serviceName = "dbbl"
            serviceType = "Mobile Banking"

            showOtherRadioGroup()
            offer_btn.visibility = View.GONE
            amount_layout.layoutParams.width = number_layout.layoutParams.width
            ed_amount.layoutParams.width = ed_number.layoutParams.width


        } else if (service?.name.equals(KnownServices.nagad)) {
            serviceName = "nagad"
            serviceType = "Mobile Banking"

            showOtherRadioGroup()
            offer_btn.visibility = View.GONE
            amount_layout.layoutParams.width = number_layout.layoutParams.width
            ed_amount.layoutParams.width = ed_number.layoutParams.width
        } else {

            serviceName = "custom"
            serviceName = service?.id
            offer_btn.visibility = View.GONE
            amount_layout.layoutParams.width = number_layout.layoutParams.width
            ed_amount.layoutParams.width = ed_number.layoutParams.width
            // Any other service gets its radio buttons built right away in the "other" mode from
            // its own id.
            serviceSelected(service?.id ?: "", "other")

        }
    }


    // Replaces all existing input filters with a single length limit.
    private fun setNumberMaxLength(maxLength: Int) {
        ed_number.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(
                maxLength
            )
        )
    }


    // Nothing opens when requestBody is null.
    internal fun openConfirmationDialog() {
        requestBody?.let {
            ConfirmationDialog.newInstance(it)
                .show(supportFragmentManager, ConfirmationDialog.TAG)

        }
    }

    private fun openPackagesDialog(service: Service) {
        val dialog = PackagesDialog.newInstance(service)
        dialog.show(supportFragmentManager, PackagesDialog.TAG)
    }

    private fun openPinDialog() {
        PinConfirmationDialog()
            .show(supportFragmentManager, PinConfirmationDialog.TAG)
    }

    internal fun checkForAmountValidation() {
        // Falls back to 50 and 5000 when the service gives no minimum or maximum.
        ValidationUtility.isValidAmount(amount_layout, service?.minimum_amount ?: 50, service?.maximum_amount ?: 5000)
    }

    // Defaults are read from the current service at each call; the length default uses name, so it
    // is 11 for flexiload, bkash and nagad and 12 for any other name.
    internal fun checkForNumberValidation(
        prefix: String? = service?.prefix,
        name: String? = service?.name,
        length: Int = if (name == KnownServices.flexiload || name == KnownServices.bkash || name == KnownServices.nagad)
            11
        else
            12,
        customPrefix: Boolean = this.customPrefix
    ) {

        ValidationUtility.isValidMobileNumber(
            number_layout,
            name,
            prefix,
            length
        )
    }

    internal fun removeError() {
        ed_number.error = null
        ed_amount.error = null
        amount_layout.error = null
    }

    // Copies the typed number and amount into the request; the non-null assertion throws if the
    // service has no require_pin value.
    internal fun makeRequestObject() {
        requestBody?.apply {
            mobileNumber = ed_number.text.toString()
        }
        requestBody?.apply {
            amount = ed_amount.text.toString()
        }
        requestBody?.apply {
            pinRequired = this@RequestActivity.service?.require_pin!!
        }
    }

    // Presets CashIn and maps any checked button other than the Cash In label to CashOut; it works
    // on radio buttons already in the group.
    fun showOtherRadioGroup() {
        requestBody?.numberType = "CashIn"
        otherRadioGroup.visibility = View.VISIBLE

        otherRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<View>(checkedId) as RadioButton
            if (radioButton.isChecked) {
                if ((radioButton.text.toString()) == getString(R.string.cash_in)) {
                    requestBody?.numberType = "CashIn"
                } else {
                    requestBody?.numberType = "CashOut"
                }
            }
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Only SUBMIT sends the request, after storing the PIN in it; other actions leave it unsent.
    override fun pinConfirmation(action: PinConfirmationDialog.Actions, pin: String) {
        if (action == PinConfirmationDialog.Actions.SUBMIT) {
            requestBody?.pin = pin
            makeAServerCall()
        }
    }

    // NEXT leads to the PIN dialog first, CONFIRM sends at once, and any other action does
    // nothing.
    override fun onConfirmation(action: ConfirmationDialog.Actions) {
        if (action == ConfirmationDialog.Actions.NEXT) {
            openPinDialog()
        } else if (action == ConfirmationDialog.Actions.CONFIRM) {
            makeAServerCall()
        }
    }

    // Shows progress, then posts the request with serviceName and the user's token; the call is
    // made only when both requestBody and serviceName are non-null, and FlexiRequestCallback gets
    // the same body and this activity.
    private fun makeAServerCall() {
        showProgress()
        requestBody?.let { req ->

            serviceName?.let { str ->
                RestClient.getRestAuthenticatedAdapter(user.token).flexiRequest(req, str).enqueue(
                    FlexiRequestCallback(req, this)
                )
            }


        }
    }

    internal fun goBack() {
        // Sets a result code for the calling screen before closing.
        setResult(GlobalVariables.RESULT_ACTIVITY_RC)
        finish()

    }

    // Filled by check with every value found under a given key.
    private val list = ArrayList<String>()

    // Walks a JSON tree depth first: arrays and object values are searched recursively, and every
    // value under a matching key is added via toString, so a string value keeps its JSON quotes. A
    // primitive is added only if its JSON text equals the key.
    private fun check(key: String, element: JsonElement) {

        if (element.isJsonArray)
            element.asJsonArray.forEach {
                check(key, it)
            }
        else if (element.isJsonObject)
            element.asJsonObject.entrySet().forEach { (entryKey, entryValue) ->
                if (entryKey == key)
                    list.add((entryValue.toString()))
                check(key, entryValue)
            }
        else if (element.toString() == key)
            list.add(element.toString())
    }


    internal fun clearViews() {
        // Empties both fields and puts focus back on the number so the next request can be typed.
        ed_number.setText("")
        ed_number.requestFocus()
        ed_amount.setText("")
    }

    private fun getMobileNumbers(): ArrayList<String>? {
        return sharedPreference.mobileNumbers
    }

    internal fun saveMobileNumber(number: String): Boolean {
        return sharedPreference.saveMobileNumbers(number)
    }

    internal fun updateMobileList(number: String) {
        // Appends without a duplicate check and rebuilds the adapter so the new number appears
        // among the suggestions.
        numberList.add(number)
        adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1, numberList
        )

        ed_number.setAdapter(adapter)
    }
}
