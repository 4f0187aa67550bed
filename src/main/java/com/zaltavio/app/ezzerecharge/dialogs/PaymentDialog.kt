/*
 * Records a payment or a return against the reseller passed in the arguments, in two steps inside
 * one dialog. Step one collects amount, note and type; step two shows a confirmation page and asks
 * for the PIN, then posts the payment. Text and radio listeners fill the shared `payment` object
 * as the user types and copy each value into the confirmation views. One button drives both steps,
 * and the visibility of `first_layout` is the only record of which step is showing. `show` and
 * `dismiss` are overridden so they don't fail after the state is saved, and `dismiss` notifies an
 * optional listener.
 */
package com.zaltavio.app.ezzerecharge.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.Payment
import com.zaltavio.app.ezzerecharge.model.ResellerModel
import com.zaltavio.app.ezzerecharge.model.response.GetResellerResponse
import com.zaltavio.app.ezzerecharge.network.RestClient
import com.zaltavio.app.ezzerecharge.utils.applyText
import com.zaltavio.app.ezzerecharge.utils.getActualActivity
import com.zaltavio.app.ezzerecharge.utils.hide
import com.zaltavio.app.ezzerecharge.utils.hideKeyboard
import com.zaltavio.app.ezzerecharge.utils.isVisible
import com.zaltavio.app.ezzerecharge.utils.onCheckChangeListener
import com.zaltavio.app.ezzerecharge.utils.onTextChangeListener
import com.zaltavio.app.ezzerecharge.utils.setOrRemoveError
import com.zaltavio.app.ezzerecharge.utils.show
import com.zaltavio.app.qreader.ParentActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentDialog : DialogFragment() {

  /**
   * Set through `dismissListener` and called from `dismiss` before the dialog is removed.
   */
  private var interactionListener: InteractionListener<Any>? = null
  /**
   * Read from the arguments in `onCreate`. It is null if the argument is missing or of another
   * type, and then `hitCreatePaymentApi` returns without sending anything.
   */
  private var reseller: ResellerModel? = null

  /**
   * Filled one field at a time by the listeners in `clickListener` and sent as the request body.
   */
  private var payment: Payment? = Payment()
  /**
   * Maps the checked radio label to the payment's sign, so choosing "Return" sets `type` to -1. A
   * label that is not in the map leaves `type` null.
   */
  val paymentType = hashMapOf(
    "Payment" to 1,
    "Return" to -1
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val arguments = arguments
    if (arguments != null) {
      // Same key that `newInstance` writes.
      reseller = arguments.getSerializable(GlobalVariables.PARAM) as? ResellerModel
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Context is only non-null while the fragment is attached; this throws otherwise.
    val context = context ?: throw NullPointerException()
    val dialog = Dialog(context)
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

    val view = activity?.layoutInflater?.inflate(R.layout.payment_dialog, null)
      ?: throw NullPointerException()

    dialog.setContentView(view)
    // Closing by an outside tap does not go through the `dismiss` override below, so the listener
    // is not called on that path.
    dialog.setCanceledOnTouchOutside(true)
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // This view is the one that `requireView()` returns in every lookup below.
    return inflater.inflate(R.layout.payment_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setDataIntoViews()
    clickListener()
  }

  private fun setDataIntoViews() {
    requireView().findViewById<TextView>(R.id.title)?.applyText(reseller?.username)
  }

  private fun clickListener() {

    requireView().findViewById<Button>(R.id.submit)?.setOnClickListener {
      // The same button reads "Next" or "Submit" depending on the step; it is cast because
      // `checkForNextAction` rewrites its text.
      checkForNextAction(it as TextView)
    }

    requireView().findViewById<ImageView>(R.id.back)?.setOnClickListener {
      showFirstLayout()
    }

    requireView().findViewById<Button>(R.id.cancel)?.setOnClickListener {
      dismiss()
    }

    requireView().findViewById<TextInputLayout>(R.id.amount_layout)?.apply {
      val editText = this.editText ?: return@apply
      // The callback runs on each change with a validity flag and the text. The error is shown
      // only while the flag is false, and the message pairs the 50 argument with the minimum
      // amount.
      editText.onTextChangeListener(50, false) { isValid, text ->
        setOrRemoveError(if (!isValid) "amount must be greater than or equals to 50" else null)
        // Stored on every change, even when invalid, so only the step checks stand between bad
        // input and submission. An emptied field clears the amount.
        payment?.amount = text.toIntOrNull()
        // Mirrors the amount onto the confirmation page.
        requireView().findViewById<TextView>(R.id.amount_tv)?.applyText(text)
      }
    }

    requireView().findViewById<TextInputEditText>(R.id.note_edit_text)?.apply {
      onTextChangeListener { isValid, text ->
        payment?.note = text
        requireView().findViewById<TextView>(R.id.notes)?.applyText(text)
      }
    }

    requireView().findViewById<EditText>(R.id.pin_layout)?.apply {
      // The 4 argument pairs with the four-digit PIN message below.
      onTextChangeListener(4) { isValid, text ->
        payment?.pin = text
        this.setOrRemoveError(if (!isValid) "pin must contain 4 digits" else null)
      }
    }

    requireView().findViewById<RadioGroup>(R.id.payment_choices_option)?.onCheckChangeListener {
      // `it` is the label of the checked option, and the same label is shown on the confirmation
      // page.
      payment?.type = paymentType.get(it)
      requireView().findViewById<TextView>(R.id.payment_type)?.applyText(it)
    }
  }

  /**
   * Undoes the step-one-to-two switch in `checkForNextAction`, resetting the title and the button
   * label.
   */
  private fun showFirstLayout() {
    requireView().findViewById<LinearLayout>(R.id.second_layout)?.hide()
    requireView().findViewById<RelativeLayout>(R.id.first_layout)?.show()
    requireView().findViewById<ImageView>(R.id.back)?.hide()
    requireView().findViewById<TextView>(R.id.title)?.applyText(reseller?.username)
    requireView().findViewById<Button>(R.id.submit)?.text = "Next"
  }

  // The first step collects the amount; the second step confirms it with the PIN and submits.
  private fun checkForNextAction(textView: TextView) {

    val firstLayout = requireView().findViewById<RelativeLayout>(R.id.first_layout)
    firstLayout?.apply {
      // Visible means step one is showing, so a press here validates the amount; hidden means the
      // confirmation page is showing and the press submits.
      val isVisible = visibility == View.VISIBLE

      if (isVisible) {
        // Only the amount field goes through the null check here; the note and type are not
        // required.
        if (stepOneIsValid()) {
          textView.text = "Submit"
          hide()
          requireView().findViewById<LinearLayout>(R.id.second_layout)?.show()
          requireView().findViewById<ImageView>(R.id.back)?.show()
          requireView().findViewById<TextView>(R.id.user)?.applyText(reseller?.username)
          requireView().findViewById<TextView>(R.id.title)?.applyText("Confirmation")
          // Hides the keyboard so the confirmation page is not covered by it.
          requireView().findViewById<TextInputEditText>(R.id.note_edit_text)
            ?.hideKeyboard(this@PaymentDialog.getActualActivity())
        }
      } else if (!isVisible) {
        if (stepSecondIsValid()) {
          hitCreatePaymentApi()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Skips the window setup when the fragment is no longer attached to an activity.
    activity?.resources ?: return
    // Makes the window full width with its height fitted to the content. This runs here because
    // the dialog window exists by `onResume`.
    dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog?.window?.setGravity(Gravity.CENTER)
  }

  private fun stepSecondIsValid(): Boolean {
    val checkList = arrayOf(
      requireView().findViewById<EditText>(R.id.pin_layout)
    )

    return ValidationUtility.checkForNullError(*checkList)
  }

  private fun stepOneIsValid(): Boolean {
    return ValidationUtility.checkForNullError(
      requireView().findViewById<TextInputEditText>(R.id.amount)
    )
  }

  private fun hitCreatePaymentApi() {
    // Takes local copies; a missing payment, reseller or reseller id ends the call silently.
    val payment = payment ?: return
    val reseller = reseller ?: return
    val resellerId = reseller.id ?: return
    // The host must be a `ParentActivity`, which supplies the progress, message and error helpers
    // and the auth token.
    val activity = activity as ParentActivity
    activity.showProgress()
    RestClient.getRestAuthenticatedAdapter(activity.user.token).createPayment(
      resellerId,
      payment
    ).enqueue(object : Callback<GetResellerResponse> {
      override fun onResponse(call: Call<GetResellerResponse>?, response: Response<GetResellerResponse>?) {
        activity.hideProgress()
        if (response != null) {
          val body = response.body()

          if (body != null) {
            // Only an explicit `true` counts as success; null or false shows the generic error.
            if (body.success != null && body.success == true) {
              activity.showMessage("Payment created successfully.")
              // Goes through the overridden `dismiss`, so the listener is notified.
              dismiss()
            } else
              activity.showMessage(activity.getString(R.string.some_thing_went_wrong))
          } else {
            // Reached when the server replied without a parsable body, for example on an error
            // status.
            activity.handleErrorBody(response.errorBody()!!)
          }
        } else {
          activity.showMessage(activity.getString(R.string.some_thing_went_wrong))
        }
      }

      override fun onFailure(call: Call<GetResellerResponse>?, t: Throwable) {
        activity.hideProgress()
        // Network or conversion failures end up here instead of in `onResponse`.
        activity.onFailureResponse(t)
      }

    })
  }

  override fun show(manager: FragmentManager, tag: String?) {
    try {
      // Stops the same instance from being added twice.
      if (isAdded) {
        return
      }
      val ft = manager.beginTransaction()
      try {
        ft.add(this, TAG)
      } catch (e: Exception) {
        e.printStackTrace()
      }
      // Allows showing after the activity saved its state, where a plain commit would throw.
      ft.commitAllowingStateLoss()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Returns `this` so it can be chained after `newInstance`.
   */
  fun dismissListener(listener: InteractionListener<Any>): PaymentDialog {
    this.interactionListener = listener
    return this
  }

  override fun dismiss() {
    try {
      // The listener runs before the removal is attempted, so it has already been called when the
      // fallback to state-loss dismissal runs.
      interactionListener?.onDismiss()
      super.dismiss()
    } catch (e: IllegalStateException) {
      super.dismissAllowingStateLoss()
    }
  }

  companion object {
    val TAG = "PaymentDialog"

    @JvmStatic
    fun newInstance(reseller: ResellerModel?): PaymentDialog {
      val paymentDialog = PaymentDialog()
      val args = Bundle()
      args.putSerializable(GlobalVariables.PARAM, reseller)
      paymentDialog.arguments = args
      return paymentDialog
    }
  }
}
