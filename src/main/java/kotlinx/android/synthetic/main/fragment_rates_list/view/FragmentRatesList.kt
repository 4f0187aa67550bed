/*
 * Extension properties on View that look up the rates list's recycler and update button under the
 * receiver on every access.
 */
package kotlinx.android.synthetic.main.fragment_rates_list.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R

val View.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val View.update_rates_btn: View get() = findViewById(R.id.update_rates_btn)
