/*
 * RecyclerView adapter that lists rates, pairing each rate with the service whose id, as a string,
 * equals the rate's service_id. Position 0 uses a header layout and gets no rate data. Each bind
 * looks up the row's service: rows of disabled services are collapsed, and the rest are filled by
 * ViewHolder.loadData. The listener given through setInteractionListener gets the clicked rate and
 * the row position.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.model.response.Rates
import com.zaltavio.app.ezzerecharge.utils.applyDecimalFormatting
import com.zaltavio.app.ezzerecharge.utils.applyText
import com.zaltavio.app.ezzerecharge.utils.getBackground
import com.zaltavio.app.ezzerecharge.utils.getColor

class RatesListAdapter(
    private var ratesList: ArrayList<Rates>,
    private var serviceList: ArrayList<Service>
) :
    RecyclerView.Adapter<RatesListAdapter.ViewHolder>(),
    InteractionListener<Rates> {

    /**
     * Being lateinit, it throws when a row is clicked before setInteractionListener has been
     * called.
     */
    private lateinit var listener: (Rates, Any?) -> Unit

    override fun setInteractionListener(listener: (Rates, Any?) -> Unit) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // View type 0 marks the header row; onCreateViewHolder inflates the header layout for it
        // and the item layout for every other type.
        return if (position == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = when (viewType) {
            0 -> LayoutInflater.from(parent.context).inflate(R.layout.rates_list_item_header, parent, false)
            else ->
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.rates_list_item, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position 0 also goes through this lookup, so the first rate's service decides whether
        // the header row is shown or collapsed.
        for (i in 0 until serviceList.size) {
            if (serviceList[i].id.toString() == ratesList[position].service_id) {
                if (serviceList[i].enabled) {
                    holder.itemView.visibility = View.VISIBLE
                    // the row may have been collapsed for a disabled service before
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    holder.loadData(position)
                } else {
                    // Rows of disabled services are collapsed to zero size
                    holder.itemView.visibility = View.GONE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                }
                // Only the first service with a matching id is used; later duplicates are ignored.
                return
            }
        }
        // A rate of a service missing from the list is shown without a name
        holder.loadData(position)
    }

    override fun getItemCount() = ratesList.size

    /**
     * A null argument leaves the list unchanged. Otherwise the list object passed to the
     * constructor is cleared and refilled in place, and every row is rebound.
     */
    fun swap(records: ArrayList<Rates>?) {
        records?.let {
            ratesList.clear()
            ratesList.addAll(it)
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Does nothing for position 0, so the header keeps its inflated layout content.
         */
        fun loadData(position: Int, condition: Boolean = true) {
            if (position != 0) {
                with(itemView) {
                    val rate = ratesList[position]
                    // These defaults stay in place when no service matches the rate.
                    var name = ""
                    var prefix: String? = ""
                    for (i in 0 until serviceList.size) {
                        if (serviceList[i].id.toString() == rate.service_id) {
                            name = serviceList[i].name
                            prefix = serviceList[i].prefix
                            break
                        }
                    }
                    findViewById<TextView>(R.id.name)?.applyText(name)
                    findViewById<TextView>(R.id.prefix)?.applyText(prefix)
                    findViewById<TextView>(R.id.rate)?.applyText(
                        rate.conversion_rate?.applyDecimalFormatting()
                    )
                    // Fractions are scaled to percentages before formatting, for example 0.025
                    // becomes 2.5.
                    findViewById<TextView>(R.id.commission)?.applyText(
                        (rate.commission_pct?.times(100)).applyDecimalFormatting()
                    )
                    findViewById<TextView>(R.id.charge)?.applyText(
                        (rate.fee_pct?.times(100)).applyDecimalFormatting()
                    )
                    // The rate's own enabled flag picks the icon, not the service's flag; false or
                    // null shows the close icon.
                    findViewById<ImageView>(R.id.enabled)?.background =
                        getBackground(
                            this.context,
                            when (rate.enabled) {
                                true -> R.drawable.ic_checkmark_enabled
                                else -> R.drawable.ic_close_4
                            }
                        )
                    // Rows are striped by position parity: position 2 is light blue, and position
                    // 3 is white.
                    findViewById<RelativeLayout>(R.id.root)?.setBackgroundColor(
                        getColor(this.context, if (position % 2 == 0) R.color.light_blue else R.color.white) ?: R.color.white
                    )
                    // The click handler reads the position back from the tag, so it reports the
                    // position from this row's most recent bind.
                    this.tag = position
                    setOnClickListener {
                        listener.invoke(rate, tag as Int)
                    }

                }
            }
        }
    }

}
