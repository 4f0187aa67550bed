/*
 * Renders a usage report as a RecyclerView list whose first row uses a header layout and whose
 * other rows show one service's usage and cost, with any usage that has no service drawn as a bold
 * total. Rows are read directly from the usages list inside the held UsageResponse. swap refills
 * that list in place and then redraws every row. Only position 0 gets the header view type, and
 * loadData returns early for it, so the usage at index 0 is never shown. Stored amounts and costs
 * are divided by 100 and shown with two decimals.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.model.Usage
import com.zaltavio.app.ezzerecharge.model.response.Rates
import com.zaltavio.app.ezzerecharge.model.response.UsageResponse
import com.zaltavio.app.ezzerecharge.screen.HistoryActivity
import com.zaltavio.app.ezzerecharge.utils.applyText
import com.zaltavio.app.ezzerecharge.utils.getColor

class TotalUsagesAdapter(private var usageResponse: UsageResponse, private var activity: HistoryActivity) : RecyclerView.Adapter<TotalUsagesAdapter.ViewHolder>(), InteractionListener<Rates> {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // View type 0 comes only from position 0 through getItemViewType.
        val layout = if (viewType == 0) R.layout.total_report_header else R.layout.total_report_list_item
        val v = LayoutInflater.from(parent.context).inflate(layout, null)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.loadData(position)
    }

    override fun getItemCount(): Int {
        return usageResponse.usages.size
    }

    /**
     * A null argument leaves the list and the shown rows unchanged. Otherwise the contents are
     * replaced inside the same UsageResponse object.
     */
    fun swap(records: ArrayList<Usage>?) {
        if (records != null) {
            usageResponse.usages.clear()
            usageResponse.usages.addAll(records)
            notifyDataSetChanged()
        }
    }



    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun loadData(position: Int) {
            // Row 0 is the header
            if (position == 0) {
                return
            }
            val view = itemView
            val usage = usageResponse.usages[position]
            // A usage without a service is the totals row
            if (usage.service == null) {
                // Recomputed on every bind. For example, service costs of 150 and 275 give 1.50 +
                // 2.75, which is shown as "4.25".
                var cost = 0.0
                usageResponse.usages.forEach {
                    if (it.service != null) {
                        cost += it.cost.toDouble() / 100
                    }
                }
                view.findViewById<TextView>(R.id.services)?.applyText("Total Cost")
                // Views are recycled, so the usage field is cleared here or it could keep a figure
                // from an earlier row.
                view.findViewById<TextView>(R.id.usage_field)?.text = ""
                view.findViewById<TextView>(R.id.services)?.setTypeface(view.findViewById<TextView>(R.id.services)?.typeface, Typeface.BOLD)
                view.findViewById<TextView>(R.id.cost_field)?.applyText(String.format("%.2f", cost))
                view.findViewById<TextView>(R.id.cost_field)?.setTypeface(view.findViewById<TextView>(R.id.cost_field)?.typeface, Typeface.BOLD)
            } else {
                // A recycled view may have been bolded as the totals row, so these fields are
                // reset to normal before a service row is filled.
                listOf(R.id.services, R.id.cost_field).forEach { view.findViewById<TextView>(it)?.setTypeface(null, Typeface.NORMAL) }
                view.findViewById<TextView>(R.id.services)?.applyText(usage.service.name)
                // String.format uses the default locale, so an amount of 1234 may show as "12.34"
                // or "12,34".
                view.findViewById<TextView>(R.id.usage_field)?.applyText(String.format("%.2f", usage.amount.toDouble() / 100))
                view.findViewById<TextView>(R.id.cost_field)?.applyText(String.format("%.2f", usage.cost.toDouble() / 100))
            }

            view.findViewById<RelativeLayout>(R.id.total_root)?.let {
                // Even positions are light blue and odd positions are white, so the first data row
                // (position 1) is white.
                val color = getColor(activity, if (position % 2 == 0) R.color.light_blue else R.color.white)
                it.setBackgroundColor(color ?: R.color.white)
            }
        }

    }
}
