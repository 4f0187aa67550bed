/*
 * Extension property giving any Activity a typed lookup of the profile toolbar on each access.
 */
package kotlinx.android.synthetic.main.activity_profile

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.zaltavio.app.ezzerecharge.R

val Activity.profile_toolbar: Toolbar get() = findViewById(R.id.profile_toolbar)
