/*
 * Extension properties giving any Activity typed access to the PIN screen's views. Each read does
 * a fresh findViewById; nothing is cached.
 */
package kotlinx.android.synthetic.main.activity_pin

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zaltavio.app.ezzerecharge.R

val Activity.pin_code: EditText get() = findViewById(R.id.pin_code)
val Activity.pin_continue: View get() = findViewById(R.id.pin_continue)
val Activity.pin_logout: View get() = findViewById(R.id.pin_logout)
val Activity.username: TextView get() = findViewById(R.id.username)
