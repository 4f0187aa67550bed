/*
 * A form fragment for creating a new reseller or editing an existing one. It starts from the
 * arguments built by newInstance: the reseller, the service list, the default-country service ids,
 * the rates and an edit flag. onViewCreated wires the listeners, fills the fields and adds a check
 * box per service group. Text and check listeners write straight into the shared reseller object.
 * Submit then sends it through RestClient: as an update in edit mode, as a direct create at the
 * user's level minus one when the starting balance is zero, or by way of the PIN confirmation
 * dialog otherwise.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.internal.LinkedTreeMap
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.dialogs.PersonalInformationDialog
import com.zaltavio.app.ezzerecharge.dialogs.PinConfirmationDialog
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.CheckBoxModel
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.PersonalInformation
import com.zaltavio.app.ezzerecharge.model.Reseller
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.model.response.CreateResellerResponse
import com.zaltavio.app.ezzerecharge.model.response.Rates
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.screen.ResellerActivity
import com.zaltavio.app.ezzerecharge.ui.CustomCheckBox
import com.zaltavio.app.ezzerecharge.utils.RandomUtils
import com.zaltavio.app.ezzerecharge.utils.onFalse
import com.zaltavio.app.ezzerecharge.utils.onTextChangeListener
import com.zaltavio.app.qreader.ParentActivity
import java.math.BigDecimal

/**
 * Holds its state in the fields below, which the listener and callback classes reach through the
 * internal members.
 */
class AddEditResellerFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(
            param: Reseller?,
            param1: ArrayList<Service>?,
            param2: ArrayList<String>?,
            param4: ArrayList<Rates>?,
            param3: Boolean?
        ) =
            AddEditResellerFragment().apply {
                // A null param3 is stored as false, so the fragment opens in create mode.
                arguments = Bundle().apply {
                    // Each list is stored as a Serializable, so the caller's ArrayList types must
                    // match the casts in onCreate.
                    putSerializable(GlobalVariables.PARAM, param)
                    putSerializable(GlobalVariables.PARAM1, param1)
                    putSerializable(GlobalVariables.PARAM2, param2)
                    putSerializable(GlobalVariables.PARAM4, param4)
                    putBoolean("edit", param3 ?: false)
                }
            }
    }


    /**
     * Chooses between the edit and create layouts and between the update and create submit paths.
     */
    internal var inEditMode = false

    internal var personalInformation: PersonalInformation? = null

    /**
     * The one object every listener mutates and the object that is sent to the server on submit.
     */
    internal var reseller: Reseller? = null
    internal var services = ArrayList<Service>()
    private var defaultCountryServices = ArrayList<Service>()
    /**
     * Service ids that count as default-country services; any other rated service is grouped under
     * global recharge.
     */
    internal var defaultCountryServicesArray = ArrayList<String>()
    private var filteredServices = ArrayList<String>()
    private var rates = ArrayList<Rates>()
    /**
     * Ids of mobile top-up services already given a check box model; the list is also handed to
     * every CustomCheckBox.
     */
    internal var mobileTopUps = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its empty default and no check boxes are built.
        arguments?.let {
            inEditMode = it.getBoolean("edit")
            reseller = it.getSerializable(GlobalVariables.PARAM) as Reseller
            services = it.getSerializable(GlobalVariables.PARAM1) as ArrayList<Service>
            rates = it.getSerializable(GlobalVariables.PARAM4) as ArrayList<Rates>
            defaultCountryServicesArray = it.getSerializable(GlobalVariables.PARAM2) as ArrayList<String>
        }
    }

    override fun onResume() {
        super.onResume()
        arguments?.let {
            // Repeats onCreate's reads on every resume and reassigns the fields from the
            // arguments, while the views themselves are left as they are.
            inEditMode = it.getBoolean("edit")
            reseller = it.getSerializable(GlobalVariables.PARAM) as Reseller
            services = it.getSerializable(GlobalVariables.PARAM1) as ArrayList<Service>
            rates = it.getSerializable(GlobalVariables.PARAM4) as ArrayList<Rates>
            defaultCountryServicesArray = it.getSerializable(GlobalVariables.PARAM2) as ArrayList<String>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_edit_reseller_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // once a view: a resume must not add the check boxes and rates again or reset the typed fields
        viewListeners()
        setDataInViews()
        setRatesToViews(rates)
        // Installed after setDataInViews sets isChecked, so those initial states do not fire these
        // listeners and write back into reseller.
        checkBoxListener()
    }

    private fun checkBoxListener() {
        // Each toggle is copied into reseller at once; with a null reseller the toggle only
        // changes the view. can_add_reseller is never set from reseller, so it starts in its
        // layout state.
        requireView().findViewById<CheckBox>(R.id.allow_overbalance)?.setOnCheckedChangeListener { _, isOn ->
            reseller?.overbalanceAllowed = isOn
        }
        requireView().findViewById<CheckBox>(R.id.can_add_reseller)?.setOnCheckedChangeListener { _, isOn ->
            reseller?.canAddReseller = isOn
        }
        requireView().findViewById<CheckBox>(R.id.active)?.setOnCheckedChangeListener { _, isOn ->
            reseller?.enabled = isOn
        }

    }

    private fun setRatesToViews(rates: ArrayList<Rates>?) {
        // Collects one model per rate and matching service, before any de-duplication.
        var array = ArrayList<CheckBoxModel>()

        if (rates != null) {
            rates.isNullOrEmpty().onFalse {
                rates.forEach { rate ->
                    services.forEach {
                        if (it.id == rate.service_id) {
                            val name = it.name
                            // Example: with services A (default), T1 and T2 (default, top-up) and
                            // G (not default) all rated, this gives A, mobileTopUp for T1,
                            // mobileTopUp for T2 and globalRecharge for G.
                            if (defaultCountryServicesArray.contains(it.id)) {
                                if (it.is_mobile_top_up) {
                                    // mobile top-up services share a single check box
                                    if (!mobileTopUps.contains(it.id.toString())) {
                                        mobileTopUps.add(it.id.toString())

                                        array.add(
                                            CheckBoxModel(
                                                KnownServices.mobileTopUp,
                                                rate.service_id,
                                                4..5
                                            )
                                        )
                                    }
                                } else {
                                    // The ranges passed here and below are used only inside
                                    // CustomCheckBox.
                                    array.add(CheckBoxModel(name, rate.service_id, 0..1))
                                }

                            } else {
                                array.add(
                                    CheckBoxModel(
                                        KnownServices.globalRecharge,
                                        rate.service_id,
                                        2..3
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

        // Keeps the first model for each name. In the example above, T2's mobileTopUp model is
        // dropped, leaving A, mobileTopUp(T1) and globalRecharge(G).
        val set = HashSet<String?>()
        val toApply: MutableList<CheckBoxModel> = ArrayList()
        for (p in array) {
            if (set.add(p.name)) {
                toApply.add(p)
            }
        }

        toApply.forEach {
            // This pass adds every group except global recharge, in first-appearance order.
            if (it.name != KnownServices.globalRecharge) {
                requireView().findViewById<LinearLayout>(R.id.check_box_container)?.apply {
                    addView(getAccountService(it, rates))
                }
            }
        }

        // global recharge is always added after the other services
        val globalRechargeSet = HashSet<String?>()
        // Same first-by-name filter as above, repeated so the global recharge model can be picked
        // out for this second pass.
        val globalRechargeToApply: MutableList<CheckBoxModel> = ArrayList()
        for (p in array) {
            if (globalRechargeSet.add(p.name)) {
                globalRechargeToApply.add(p)
            }
        }
        globalRechargeToApply.forEach {
            if (it.name == KnownServices.globalRecharge) {
                requireView().findViewById<LinearLayout>(R.id.check_box_container)?.apply {
                    addView(getAccountService(it, rates))
                }
            }
        }
        // In create mode, reseller.rates gets one enabled entry per rate. In edit mode,
        // setDataInViews has already filled it from serviceRates, because it runs first.
        if (!inEditMode) {
            (rates ?: ArrayList<Rates>()).forEach {
                reseller?.rates?.add(hashMapOf("enabled" to true))
            }
        }
    }

    private fun getAccountService(
        checkBoxModel: CheckBoxModel,
        rates: ArrayList<Rates>?
    ): View {
        // The !! requires the fragment to be attached when the views are built.
        return CustomCheckBox(
            context = context!!,
            checkBoxModel = checkBoxModel,
            reseller = reseller,
            inEdit = inEditMode,
            rates = rates,
            defaultRates = defaultCountryServicesArray,
            mobileTopUps = mobileTopUps)
    }

    private fun setDataInViews() {
        if (inEditMode) {
            (activity as ParentActivity).apply {
                // Edit mode hides the fields that are set only when a reseller is created: the
                // starting balance, the username and the personal information button.
                viewsVisibility(
                    arrayOf<View?>(
                        findViewById<TextInputLayout>(R.id.starting_balance_layout),
                        findViewById<TextInputLayout>(R.id.user_name_layout),
                        findViewById<Button>(R.id.personal_information)
                    ), View.GONE
                )
                viewsVisibility(
                    arrayOf<View?>(
                        findViewById<TextView>(R.id.name),
                        findViewById<TextInputLayout>(R.id.full_name_layout),
                        findViewById<TextInputLayout>(R.id.mobile_layout),
                        findViewById<TextInputLayout>(R.id.email_layout)
                    ), View.VISIBLE
                )
            }
            requireView().findViewById<TextInputEditText>(R.id.full_name)?.setText(reseller?.fullName)
            requireView().findViewById<TextView>(R.id.name)?.text = reseller?.username
            requireView().findViewById<TextInputEditText>(R.id.mobile)?.setText(reseller?.phoneNumber)
            requireView().findViewById<TextInputEditText>(R.id.email)?.setText(reseller?.email)
            requireView().findViewById<TextInputEditText>(R.id.pin)?.setText(reseller?.pin)
            (reseller?.serviceRates ?: ArrayList()).forEach {
                reseller?.rates?.add(hashMapOf("enabled" to it.enabled))
            }
        } else {
            // New resellers start with a generated PIN, a zero balance and a generated password,
            // all of which can be edited.
            requireView().findViewById<TextInputEditText>(R.id.pin)?.setText(RandomUtils.randomNumericPin)
            requireView().findViewById<TextInputLayout>(R.id.starting_balance_layout)?.editText?.setText(
                "0.00"
            )
            requireView().findViewById<TextInputLayout>(R.id.password_layout)?.editText?.setText(
                RandomUtils.randomPin
            )
        }

        // A null reseller or a null flag leaves the box unchecked.
        requireView().findViewById<CheckBox>(R.id.allow_overbalance)?.isChecked = reseller?.overbalanceAllowed == true
        requireView().findViewById<CheckBox>(R.id.active)?.isChecked = reseller?.enabled == true
    }

    private fun viewListeners() {
        requireView().findViewById<Button>(R.id.personal_information)?.setOnClickListener {
            openPersonalInformationDialog()
        }
        requireView().findViewById<Button>(R.id.submit)?.setOnClickListener {
            if (inEditMode) {
                updateReseller()
            } else {
                // Example: a balance of 0.00 has signum 0 and creates at once; 12.50, or a null
                // balance, takes the PIN path below.
                if (reseller?.startingBalance?.signum() == 0) {
                    createReseller()
                } else {
                    // The reseller and the validated() result are stored on ResellerActivity, and
                    // the dialog then opens whatever validated() returned.
                    val resellerToConfirm = reseller!!
                    (activity as ResellerActivity).apply {
                        this.reseller = resellerToConfirm
                        validated = this@AddEditResellerFragment.validated()
                    }
                    openPinDialog()
                }
            }
        }
        requireView().findViewById<TextInputLayout>(R.id.user_name_layout)?.also { layout ->
            val userNameListener = UsernameTextListener(layout, this)
            // The listener objects get the layout and this fragment, so they can show errors and
            // update reseller.
            layout.editText?.onTextChangeListener(5) { valid, s -> userNameListener(valid, s) }
        }
        requireView().findViewById<TextInputLayout>(R.id.pin_layout)?.also { layout ->
            val pinListener = PinTextListener(layout, this)
            layout.editText?.onTextChangeListener(4) { valid, s -> pinListener(valid, s) }
        }
        requireView().findViewById<TextInputLayout>(R.id.password_layout)?.also { layout ->
            val passwordListener = PasswordTextListener(layout, this)
            layout.editText?.onTextChangeListener(8) { valid, s -> passwordListener(valid, s) }
        }
        // Text that cannot be parsed, including an empty field, becomes zero, which sends submit
        // down the direct create path.
        requireView().findViewById<TextInputLayout>(R.id.starting_balance_layout)?.editText?.onTextChangeListener(
            0
        ) { _, s ->
            reseller?.startingBalance = s.toBigDecimalOrNull() ?: BigDecimal.ZERO
        }
        requireView().findViewById<TextInputLayout>(R.id.full_name_layout)?.editText?.onTextChangeListener(
            3
        ) { _, s ->
            reseller?.fullName = s
        }
        requireView().findViewById<TextInputLayout>(R.id.mobile_layout)?.editText?.onTextChangeListener(
            3
        ) { _, s ->
            reseller?.phoneNumber = s
        }
        requireView().findViewById<TextInputLayout>(R.id.email_layout)?.editText?.onTextChangeListener { _, s ->
            reseller?.email = s
        }
    }

    private fun updateReseller() {

        reseller?.apply {
            // Nothing is sent, and no progress is shown, unless the full name, mobile and email
            // layouts pass checkForNullError.
            if (validateEditMode()) {
                val activity = activity as ParentActivity
                activity.showProgress()
                // A reseller without an id is sent with id 0.
                val updateResellerCall = RestClient.getRestAuthenticatedAdapter(activity.user.token)
                    .updateReseller(this.id ?: 0, this)
                updateResellerCall.enqueue(
                    UpdateResellerCallback(activity, this, this@AddEditResellerFragment)
                )
            }
        }

    }

    private fun createReseller() {
        reseller?.apply {
            if (validated()) {
                val activity = activity as ParentActivity
                // When the level cannot be read as an Int, nothing happens and no progress is
                // shown.
                val level = activity.user.accountInfo?.user?.level?.toInt()
                level?.let {
                    activity.showProgress()
                    val apiService =
                        RestClient.getRestAuthenticatedAdapter(activity.user.token)
                    // The new reseller is created one level below the current user; for example, a
                    // user at level 3 creates at level 2.
                    apiService.createReseller(
                        level - 1,
                        this
                    ).enqueue(
                        CreateResellerCallback(activity, this, this@AddEditResellerFragment)
                    )
                }
            }
        }
    }


    /**
     * Builds one line per form field in a fixed order: email, phone number, full name, nid, pin,
     * password, username. A field parsed as a list adds nothing. A map field adds its first error,
     * or an empty line when it has no errors key.
     */
    internal fun findResellerError(response: CreateResellerResponse): String {
        val errorList = arrayListOf<String>()

        val email = response.form?.children?.email
        // A null field is not an ArrayList either, so a missing form still adds an empty entry for
        // it.
        if (email !is java.util.ArrayList<*>) {
            errorList.add(getStringIfNotEmpty(email))
        }
        val phoneNumber = response.form?.children?.phoneNumber
        if (phoneNumber !is java.util.ArrayList<*>) {
            errorList.add(getStringIfNotEmpty(phoneNumber))
        }
        val fullName = response.form?.children?.fullName
        if (fullName !is java.util.ArrayList<*>) {
            errorList.add(getStringIfNotEmpty(fullName))
        }
        val nid = response.form?.children?.nid
        if (nid !is java.util.ArrayList<*>) {
            errorList.add(getStringIfNotEmpty(nid))
        }
        val pin = response.form?.children?.pin
        if (pin !is java.util.ArrayList<*>) {
            errorList.add(getStringIfNotEmpty(pin))
        }
        val plainPassword = response.form?.children?.plainPassword
        if (plainPassword !is java.util.ArrayList<*>) {
            errorList.add(getStringIfNotEmpty(plainPassword))
        }
        val userName = response.form?.children?.username
        if (userName !is java.util.ArrayList<*>) {
            errorList.add(getStringIfNotEmpty(userName))
        }
        return errorList.joinToString("\n")
    }

    private fun getStringIfNotEmpty(formChildren: Any?): String {
        // Gson parses untyped JSON objects as LinkedTreeMap. Anything else, or a map with no
        // "errors" key, yields an empty string.
        val errors = (formChildren as? LinkedTreeMap<*, *>)?.get("errors") as java.util.ArrayList<*>?
        return errors?.get(0) as String? ?: ""
    }

    private fun openPinDialog() {
        // Shown on the child manager, so the dialog is tied to this fragment's lifecycle.
        val fragment = PinConfirmationDialog()
        fragment.show(childFragmentManager, PinConfirmationDialog.TAG)
    }

    private fun validated(): Boolean {
        // Used for create mode: the password, pin and username layouts.
        val layouts = arrayOf<TextInputLayout>(

            requireView().findViewById(R.id.password_layout),
            requireView().findViewById(R.id.pin_layout),
            requireView().findViewById(R.id.user_name_layout)
        )
        return ValidationUtility.checkForNullError(*layouts)
    }

    private fun validateEditMode(): Boolean {
        // Used for edit mode: only the fields still visible there, which are full name, mobile and
        // email.
        val layouts = arrayOf<TextInputLayout>(
            requireView().findViewById(R.id.full_name_layout),
            requireView().findViewById(R.id.mobile_layout),
            requireView().findViewById(R.id.email_layout)
        )
        return ValidationUtility.checkForNullError(*layouts)
    }


    private fun openPersonalInformationDialog() {
        // Passes the last saved information, which is null before the first save.
        val dialog = PersonalInformationDialog.newInstance(personalInformation)
        dialog.setInteractionListener {
            personalInformation = it
            setPersonalInformation(it)
        }
        dialog.show(childFragmentManager, PersonalInformationDialog::class.java.simpleName)
    }

    /**
     * Overwrites the reseller's full name, phone and email with the dialog's values.
     */
    private fun setPersonalInformation(it: PersonalInformation) {
        reseller?.apply {
            fullName = it.name
            phoneNumber = it.phone
            email = it.email
        }
    }
}
