/*
 * Shows a cost and profit table in a RecyclerView: a header at position 0, one row per service
 * with rs_cost, my_cost and their difference, and a bold total row for any usage that has no
 * service. Rows are read directly from the adapter's own usages list, which swap refills in place
 * before redrawing. Only position 0 gets the header view type, and loadData skips it, so the usage
 * at index 0 is never displayed. Every stored value is divided by 100 and formatted with two
 * decimals in the default locale.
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
import com.zaltavio.app.ezzerecharge.screen.HistoryActivity
import com.zaltavio.app.ezzerecharge.utils.applyText
import com.zaltavio.app.ezzerecharge.utils.getColor

class UsagesAdapter(private var usages: ArrayList<Usage>, private var activity: HistoryActivity) :
        RecyclerView.Adapter<UsagesAdapter.ViewHolder>(),
        InteractionListener<Rates> {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // View type 0 is returned only for position 0, so only that row gets the header layout.
        val layout = if (viewType == 0) R.layout.cost_profit_list_header else R.layout.cost_profit_list_item
        val v = LayoutInflater.from(parent.context).inflate(layout, null)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.loadData(position)
    }

    override fun getItemCount(): Int {
        return usages.size
    }

    /**
     * A null argument is ignored. Otherwise the same list object is cleared and refilled, and then
     * every row is rebound.
     */
    fun swap(records: ArrayList<Usage>?) {
        if (records != null) {
            usages.clear()
            usages.addAll(records)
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
            val usage = usages[position]
            // A usage without a service is the totals row
            if (usage.service == null) {
                // The sums cover every usage that has a service. For example, rs_cost 500 and 300
                // with my_cost 450 and 280 give 8.00 and 7.30.
                var rsCost = 0.0
                var myCost = 0.0
                usages.forEach {
                    if (it.service != null) {
                        rsCost += it.rs_cost.toDouble() / 100
                        myCost += it.my_cost.toDouble() / 100
                    }
                }
                // Profit is taken from the two summed totals, so the example gives 8.00 - 7.30 =
                // 0.70.
                val profit = rsCost - myCost

                view.findViewById<TextView>(R.id.services)?.applyText("Total")
                view.findViewById<TextView>(R.id.services)?.setTypeface(view.findViewById<TextView>(R.id.services)?.typeface, Typeface.BOLD)
                view.findViewById<TextView>(R.id.rscost)?.applyText(String.format("%.2f", rsCost))
                // These total fields take their typeface from the services field before being set
                // to bold.
                view.findViewById<TextView>(R.id.rscost)?.setTypeface(view.findViewById<TextView>(R.id.services)?.typeface, Typeface.BOLD)
                view.findViewById<TextView>(R.id.mycost)?.applyText(String.format("%.2f", myCost))
                view.findViewById<TextView>(R.id.mycost)?.setTypeface(view.findViewById<TextView>(R.id.services)?.typeface, Typeface.BOLD)
                view.findViewById<TextView>(R.id.profit)?.applyText(String.format("%.2f", profit))
                view.findViewById<TextView>(R.id.profit)?.setTypeface(view.findViewById<TextView>(R.id.services)?.typeface, Typeface.BOLD)
            } else {
                // Recycled views may still carry bold text from a totals row, so all four fields
                // are reset to normal first.
                listOf(R.id.services, R.id.rscost, R.id.mycost, R.id.profit).forEach { view.findViewById<TextView>(it)?.setTypeface(null, Typeface.NORMAL) }
                view.findViewById<TextView>(R.id.services)?.applyText(usage.service.name)
                view.findViewById<TextView>(R.id.rscost)?.applyText(String.format("%.2f", usage.rs_cost.toDouble() / 100))
                view.findViewById<TextView>(R.id.mycost)?.applyText(String.format("%.2f", usage.my_cost.toDouble() / 100))
                // The difference is taken on the raw values before dividing, so 500 - 450 = 50 is
                // shown as "0.50".
                view.findViewById<TextView>(R.id.profit)?.applyText(String.format("%.2f", (usage.rs_cost - usage.my_cost).toDouble() / 100))
            }


            // This layout's container is looked up as root, not total_root as in the total usage
            // report.
            view.findViewById<RelativeLayout>(R.id.root)?.let {
                // Even positions are light blue and odd positions are white, which gives
                // alternating stripes starting with a white first data row.
                val color = getColor(activity, if (position % 2 == 0) R.color.light_blue else R.color.white)
                it.setBackgroundColor(color ?: R.color.white)
            }
        }

    }
}
