/*
 * Extension properties on View for the reseller list layout, looked up under the receiver on each
 * access. recycler_view shares its name with the rates-list package, so the caller's import
 * decides which one applies; both resolve the same id.
 */
package kotlinx.android.synthetic.main.resller_fragment.view

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zaltavio.app.ezzerecharge.R

val View.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val View.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
val View.swipeRefreshLayoutEmpty: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayoutEmpty)
val View.add_reseller: View get() = findViewById(R.id.add_reseller)
val View.username_filter: EditText get() = findViewById(R.id.username_filter)
val View.mobile_filter: EditText get() = findViewById(R.id.mobile_filter)
