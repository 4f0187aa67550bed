/*
 * Hosts the reseller screens in one fragment container and swaps them by an integer item code. The
 * list, payment history and edit screens are shown right away. The edit and rates screens first
 * load a reseller by id and hand the activity and item code to their callback classes. The add
 * screen is attached from its own request callback once services and rates are stored in the
 * activity fields. Creating a reseller starts in the PIN dialog callback and, when a starting
 * balance is set, goes on to a payment request. Two fields carry the new id and balance between
 * the two requests.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment

import com.google.gson.internal.LinkedTreeMap
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.dialogs.PaymentHistoryDialog
import com.zaltavio.app.ezzerecharge.dialogs.PinConfirmationDialog
import com.zaltavio.app.ezzerecharge.fragments.AddEditResellerFragment
import com.zaltavio.app.ezzerecharge.fragments.PaymentHistoryFragment
import com.zaltavio.app.ezzerecharge.fragments.RatesFragment
import com.zaltavio.app.ezzerecharge.fragments.ResellerListFragment
import com.zaltavio.app.ezzerecharge.model.Payment
import com.zaltavio.app.ezzerecharge.model.Reseller
import com.zaltavio.app.ezzerecharge.model.ResellerModel
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.model.response.CreateResellerResponse
import com.zaltavio.app.ezzerecharge.model.response.GetResellerResponse
import com.zaltavio.app.ezzerecharge.model.response.Rates
import com.zaltavio.app.ezzerecharge.model.response.ServiceResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.qreader.ParentActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the listener for the PIN and payment-history dialogs; a submitted PIN starts reseller
 * creation.
 */
class ResellerActivity : ParentActivity(), PinConfirmationDialog.OnFragmentInteractionListener,
    PaymentHistoryDialog.OnFragmentInteractionListener {


    /**
     * Tag of the fragment now shown, read by changeToolbarTitle and onBackPressed. The edit screen
     * uses the literal "Edit reseller", because it shares AddEditResellerFragment with the add
     * screen, whose tag is the class name.
     */
    private var fragmentTag = ""
    /**
     * In this class only fetchDefaultServices assigns services, defaultCountryServices and rates;
     * the edit screen (item 2) passes them to its fragment as they stand.
     */
    internal var services = ArrayList<Service>()
    internal var defaultCountryServices = ArrayList<Service>()
    /**
     * Holds only the ids of defaultCountryServices, rebuilt on each load.
     */
    internal var defaultCountryServicesArray = ArrayList<String>()
    internal var rates = ArrayList<Rates>()
    /**
     * Nothing in this class sets validated or reseller; createReseller sends a request only when
     * reseller is non-null and validated is true.
     */
    var validated = false
    var reseller: Reseller? = null
    /**
     * Set by createReseller's success callback and read by createInitialPayment and makePayment
     * for the starting-balance payment.
     */
    var resellerIdForPayment: Int? = null
    var creditLimitForPayment: String? = null
    override fun setChildView() {
        setChildView(findViewById<View>(R.id.reseller_fragment_container).rootView)
    }

    override fun pinConfirmation(
        action: PinConfirmationDialog.Actions,
        pin: String
    ) {
        // Only SUBMIT starts creation; any other action is ignored.
        if (action == PinConfirmationDialog.Actions.SUBMIT) {
            Log.d("Pin confirmed", "$reseller")
            createReseller(pin)

        }
    }


    /**
     * It sets the toolbar title for the currently attached fragment
     */
    private fun changeToolbarTitle() {
        val actionBar = supportActionBar
        // Every tag set in attachAppropriateFragment has a branch here; an unknown tag leaves the
        // title unchanged.
        when (fragmentTag) {
            ResellerListFragment::class.java.simpleName -> actionBar?.run {
                title = "Resellers"
            }
            "Edit reseller" -> actionBar?.run {
                title = "Edit Reseller"
            }
            AddEditResellerFragment::class.java.simpleName -> actionBar?.run {
                title = "Add Reseller"
            }
            PaymentHistoryFragment::class.java.simpleName -> actionBar?.run {
                title = "Payment History"
            }
            RatesFragment::class.java.simpleName -> actionBar?.run {
                title = "Rates"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reseller)
        // The toolbar must be installed before the supportActionBar calls below, or they would get
        // null and do nothing.
        setSupportActionBar(findViewById(R.id.reseller_toolbar)); // set toolbar
        setChildView()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The activity always opens on the reseller list.
        attachAppropriateFragment(0)
    }

    /**
     * By passing the item no. in the parameter , this method decides which fragment needs to be displayed
     */
    fun attachFragment(item: Int, reseller: ResellerModel? = null) {
        // Only screens that need data first are routed here; items 0 and 1 do nothing. For
        // example, attachFragment(3, model) loads the rates of model.id, and a null model gives a
        // null id, so no request is sent.
        when (item) {
            2 -> fetchReseller(2, reseller?.id)
            3 -> fetchRates(3, reseller?.id)
            4 -> fetchDefaultServices()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // onBackPressed is overridden, so Up returns to the list from any sub-screen and leaves
        // the activity from the list.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * It sends the network request to fetch the reseller with the given id from backend
     */
    private fun fetchReseller(item: Int, resellerId: Int?) {

        // A null id skips the request without showing progress.
        when {
            resellerId != null -> {
                showProgress()
                val apiService =
                    RestClient.getRestAuthenticatedAdapter(user.token)
                apiService.getReseller(resellerId)
                    .enqueue(FetchResellerCallback(resellerId, this, item))
            }
        }
    }

    private fun createReseller(pin: String) {
        val newReseller = reseller
        if (newReseller != null && validated) {
            // Nothing happens unless the whole chain down to level is non-null. The request sends
            // the level minus one, so level 2 sends 1.
            user.accountInfo?.user?.level?.let {
                showProgress()
                val apiService =
                    RestClient.getRestAuthenticatedAdapter(user.token)
                apiService.createReseller((it - 1), newReseller)
                    .enqueue(object : Callback<CreateResellerResponse> {
                        override fun onFailure(p0: Call<CreateResellerResponse>, t: Throwable) {
                            hideProgress()
                            onFailureResponse(t)
                        }

                        override fun onResponse(
                            p0: Call<CreateResellerResponse>,
                            response: Response<CreateResellerResponse>?
                        ) {
                            response?.run {
                                val body = body()
                                if (body != null) {
                                    if (body.success == true) {
                                        val startingBalance = newReseller.startingBalance
                                        // no starting balance means no initial payment is needed
                                        if (startingBalance == null || startingBalance.toInt() == 0) {
                                            // onBackPressed attaches the list fragment, which also
                                            // hides the progress shown above.
                                            showMessage("Reseller added Successfully!")
                                            onBackPressed()
                                        } else {
                                            // Progress stays visible here, because
                                            // createInitialPayment's callback hides it when the
                                            // payment request finishes.
                                            showMessage("Reseller added Successfully!")
                                            resellerIdForPayment = body.data?.id;
                                            creditLimitForPayment = "$startingBalance"
                                            createInitialPayment(pin)
                                        }
                                    } else {
                                        // A body that is present but not successful carries
                                        // per-field form errors.
                                        hideProgress()
                                        showMessage(findResellerError(body))
                                    }
                                } else {
                                    handleErrorBody(errorBody())
                                }

                            } ?: run {
                                hideProgress()
                                showMessage(getString(R.string.some_thing_went_wrong))
                            }

                        }
                    })
            }

        }
    }

    /**
     * Collects the first error of each of seven form fields in a fixed order and joins them with
     * newlines. Fields without an error add an empty string, so an email error "x" and a pin error
     * "y" give "x\n\n\n\ny\n\n".
     */
    private fun findResellerError(response: CreateResellerResponse): String {
        val errorList = ArrayList<String>();

        with(response) {
            val email = form?.children?.email
            // Field values that arrived as an ArrayList are skipped; any other value, including
            // null, goes through getStringIfNotEmpty.
            if (email !is ArrayList<*>) {
                errorList.add(getStringIfNotEmpty(email))
            }

            val phoneNumber = form?.children?.phoneNumber
            if (phoneNumber !is ArrayList<*>) {
                errorList.add(getStringIfNotEmpty(phoneNumber))

            }

            val fullName = form?.children?.fullName
            if (fullName !is ArrayList<*>) {
                errorList.add(getStringIfNotEmpty(fullName))
            }

            val nid = form?.children?.nid
            if (nid !is ArrayList<*>) {
                errorList.add(getStringIfNotEmpty(nid))
            }
            val pin = form?.children?.pin
            if (pin !is ArrayList<*>) {
                errorList.add(getStringIfNotEmpty(pin))
            }
            val password = form?.children?.plainPassword
            if (password !is ArrayList<*>) {
                errorList.add(getStringIfNotEmpty(password))
            }
            val username = form?.children?.username
            if (username !is ArrayList<*>) {
                errorList.add(getStringIfNotEmpty(username))
            }

        }


        return errorList.joinToString("\n")
    }

    /**
     * Reads a Gson-parsed field object and returns the first entry of its "errors" list. It
     * returns "" when the value is not a LinkedTreeMap, has no "errors" key, or its first entry is
     * null.
     */
    private fun getStringIfNotEmpty(formChildren: Any?): String {
        val form = formChildren as? LinkedTreeMap<String, Any?>
        form?.let {
            val list = it["errors"] as ArrayList<*>?
            list?.let {
                val errorString = it[0] as String?
                errorString?.let {
                    return it
                }
            }
        }
        return ""
    }

    /**
     * It sends the network request to fetch the default country services, all services and rates
     */
    private fun fetchDefaultServices() {
        // Progress is hidden by attachAppropriateFragment on success or by onFailure.
        showProgress()
        val apiService =
            RestClient.getRestAuthenticatedAdapter(user.token)
        apiService.getDefaultCountryServices()
            .enqueue(object : Callback<ServiceResponse> {
                override fun onFailure(p0: Call<ServiceResponse>, t: Throwable) {
                    hideProgress()
                    onFailureResponse(t)
                }

                override fun onResponse(
                    p0: Call<ServiceResponse>,
                    response: Response<ServiceResponse>?
                ) {
                    // If the response or its body is null, the error body goes to handleErrorBody
                    // and the method returns before any other field changes.
                    defaultCountryServices = response?.body()?.items ?: return handleErrorBody(response?.errorBody())
                    // Cleared before refilling so ids do not build up across repeated loads.
                    defaultCountryServicesArray.clear()
                    for (service in defaultCountryServices) {
                        defaultCountryServicesArray.add(service.id)
                    }
                    // All services and rates come from the same response body as the default
                    // services.
                    services = response.body()?.allServices!!
                    rates = response.body()?.rates!!
                    // Called last because the add fragment receives the fields set just above.
                    attachAppropriateFragment(4)
                }

            })
    }

    /**
     * It sends the network request to fetch the service rates list of a reseller
     */
    private fun fetchRates(item: Int, resellerId: Int?) {
        // Same pattern as fetchReseller: a null id sends nothing.
        when {
            resellerId != null -> {
                showProgress()
                val apiService =
                    RestClient.getRestAuthenticatedAdapter(user.token)
                apiService.getRatesList(resellerId)
                    .enqueue(FetchRatesCallback(resellerId, this, item))
            }
        }

    }

    /**
     * it attach appropriate fragment to fragment container
     */
    fun attachAppropriateFragment(
        item: Int = -1,
        response: GetResellerResponse? = null,
        resellerId: Int? = null
    ) {
        val fragmentManager = supportFragmentManager;
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Item codes: 0 list, 1 payment history, 2 edit, 3 rates, 4 add with loaded data; any
        // other code, including the default -1, gives a bare AddEditResellerFragment.
        var fragment: Fragment = when (item) {
            0 -> {
                fragmentTag = ResellerListFragment::class.java.simpleName;
                ResellerListFragment()
            }

            1 -> {
                fragmentTag = PaymentHistoryFragment::class.java.simpleName;
                // A missing id becomes 0.
                PaymentHistoryFragment.newInstance(resellerId ?: 0)
            }

            2 -> {
                fragmentTag = "Edit reseller"
                // The edit screen gets the reseller built from the response and the flag true; the
                // add screen gets an empty Reseller and false.
                AddEditResellerFragment.newInstance(
                    editReseller(response, resellerId),
                    services,
                    defaultCountryServicesArray,
                    rates, true
                )
            }

            3 -> {
                fragmentTag = RatesFragment::class.java.simpleName;
                RatesFragment.newInstance(makeRates(response), resellerId, services)
            }

            4 -> {
                fragmentTag = AddEditResellerFragment::class.java.simpleName;
                AddEditResellerFragment.newInstance(
                    Reseller(),
                    services, defaultCountryServicesArray,
                    rates, false
                )
            }

            else -> {
                fragmentTag = AddEditResellerFragment::class.java.simpleName;
                AddEditResellerFragment()
            }
        }
        // fragmentTag was set in the when above, so the title and back handling follow the new
        // screen.
        fragmentTransaction.replace(
            R.id.reseller_fragment_container,
            fragment,
            fragmentTag
        )
        fragmentTransaction.commit()
        // The title is set from fragmentTag, not from the fragment manager, so it does not wait
        // for the asynchronous commit.
        changeToolbarTitle()
        // Ends any progress shown by the request that led here.
        hideProgress()
    }

    /**
     * it initializes the reseller object so that we can edit it locally
     */
    private fun editReseller(
        response: GetResellerResponse?,
        resellerId: Int?
    ): Reseller {
        // Builds a Reseller from response.data; null boolean flags become false, enabled passes
        // through as it is, and missing rates become an empty list. The id comes from the
        // parameter, not the response.
        return Reseller(
            response?.data?.fullName,
            response?.data?.phoneNumber,
            response?.data?.creditLimit?.toString(),
            response?.data?.username,
            response?.data?.overbalanceAllowed == true,
            response?.data?.canAddReseller == true,
            response?.data?.email,
            response?.data?.enabled,
            resellerId,
            response?.data?.rates ?: ArrayList(),
            response?.data?.startingBalance

        )
    }

    /**
     * it initializes the rates list so that we pass it to RateFragment from ResellerActivity
     */
    private fun makeRates(resellerResponse: GetResellerResponse?): ArrayList<Rates>? {
        // Uses the response's top-level rates, not data.rates as editReseller does; a null
        // response gives null.
        return if (resellerResponse != null)
            resellerResponse.rates
        else null
    }

    override fun onBackPressed() {
        // Leaves the activity only from the list; any other screen goes back to the list. The
        // success paths of both create requests rely on this to return to the list.
        if (fragmentTag == ResellerListFragment::class.java.simpleName)
            super.onBackPressed()
        else
            attachAppropriateFragment(0)
    }

    private fun createInitialPayment(mPin: String) {
        // When the create response had no id, no payment is sent.
        if (resellerIdForPayment != null) {
            val apiService =
                RestClient.getRestAuthenticatedAdapter(user.token)
            apiService.createPayment(resellerIdForPayment!!, makePayment(mPin))
                .enqueue(object : Callback<GetResellerResponse> {
                    override fun onFailure(p0: Call<GetResellerResponse>, t: Throwable) {
                        hideProgress()
                        onFailureResponse(t)
                    }

                    override fun onResponse(
                        p0: Call<GetResellerResponse>,
                        response: Response<GetResellerResponse>?
                    ) {
                        // Hidden first, so every response outcome clears the progress left over
                        // from createReseller.
                        hideProgress()
                        response?.run {
                            val body = body()
                            if (body != null) {
                                if (body.success == true) {
                                    showMessage("Reseller initial payment created successfully.")
                                    onBackPressed()
                                } else showMessage(getString(R.string.some_thing_went_wrong))
                            } else
                                handleErrorBody(errorBody())
                        } ?: showMessage(getString(R.string.some_thing_went_wrong))


                    }
                })
        }
    }

    /**
     * it builds the starting balance payment for the newly created reseller
     */
    private fun makePayment(
        mPin: String
    ): Payment {
        val payment = Payment()
        // The stored balance is parsed as a Double and truncated, so "150.75" becomes 150; a null
        // balance leaves amount null.
        payment.amount = creditLimitForPayment?.toDouble()?.toInt()
        payment.note = "Starting Balance"
        // The PIN entered once in the dialog authorises both the create and payment requests.
        payment.pin = mPin

        return payment
    }

    override fun onConfirmation(action: PaymentHistoryDialog.Actions) {
        TODO("Not yet implemented")
    }

}
