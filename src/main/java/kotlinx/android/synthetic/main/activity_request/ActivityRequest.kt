/*
 * Extension properties that map the request screen's view ids to typed views on any Activity,
 * looked up again on every access rather than cached. The types follow the layout: ed_number is an
 * AutoCompleteTextView while ed_amount is a plain EditText. Because they extend Activity and not
 * one screen, a lookup finds a view only on an activity whose content holds that id.
 */
package kotlinx.android.synthetic.main.activity_request

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.zaltavio.app.ezzerecharge.R

val Activity.request_toolbar: Toolbar get() = findViewById(R.id.request_toolbar)
val Activity.send_now: View get() = findViewById(R.id.send_now)
val Activity.offer_btn: View get() = findViewById(R.id.offer_btn)
val Activity.number_layout: TextInputLayout get() = findViewById(R.id.number_layout)
val Activity.amount_layout: TextInputLayout get() = findViewById(R.id.amount_layout)
val Activity.ed_number: AutoCompleteTextView get() = findViewById(R.id.ed_number)
val Activity.ed_amount: EditText get() = findViewById(R.id.ed_amount)
val Activity.otherRadioGroup: RadioGroup get() = findViewById(R.id.otherRadioGroup)
val Activity.drop_down: Spinner get() = findViewById(R.id.drop_down)
val Activity.country_drop_down: Spinner get() = findViewById(R.id.country_drop_down)
val Activity.mobileBankingServicesRecyclerView: RecyclerView get() = findViewById(R.id.mobileBankingServicesRecyclerView)
val Activity.mobileBankingServicesLabel: View get() = findViewById(R.id.mobileBankingServicesLabel)
