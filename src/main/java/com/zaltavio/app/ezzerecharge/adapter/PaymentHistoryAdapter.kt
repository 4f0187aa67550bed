/*
 * Lists payment history records and opens a detail dialog when one is tapped. Each bind passes
 * user, balance, amount, date and note through the hide-if-empty helpers. It then styles the row
 * as a payment or a recharge based on the record's type. swap replaces the whole list and then
 * tells the caller whether it is now empty.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.dialogs.PaymentHistoryDialog
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.response.PaymentHistory
import com.zaltavio.app.ezzerecharge.utils.applyText
import com.zaltavio.app.ezzerecharge.utils.hideIfemptyText
import com.zaltavio.app.ezzerecharge.utils.hideIfemptyTextDesc
import com.zaltavio.app.ezzerecharge.utils.textColor
import java.text.SimpleDateFormat
import android.view.View

class PaymentHistoryAdapter(private var historyList: ArrayList<PaymentHistory>) :
    RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder>(),
    InteractionListener<PaymentHistory> {

    private var listener: ((PaymentHistory) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.payment_history_item_layout, null, false)
        )
    }

    override fun getItemCount() = historyList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.loadData(position)
    }

    /**
     * A null records list is ignored and afterSwapping is not called. Otherwise the callback
     * receives true when the new list has no items, and it runs after the rows are refreshed.
     * records must not be the same list object as historyList, since that list is cleared first.
     */
    fun swap(records: ArrayList<PaymentHistory>?, afterSwapping: (isEmpty: Boolean) -> Unit) {
        if (records != null) {
            historyList.clear()
            historyList.addAll(records)
            notifyDataSetChanged()
            afterSwapping.invoke(historyList.size == 0)
        }
    }

    override fun setInteractionListener(listener: (PaymentHistory) -> Unit) {
        this.listener = listener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun loadData(position: Int) {
            itemView.apply {
                val historyItem = historyList[position]
                findViewById<TextView>(R.id.user)?.hideIfemptyText(historyItem.user?.username)
                // Balance and amount are divided by 100 before being turned into display text.
                findViewById<TextView>(R.id.balance)?.hideIfemptyText((historyItem.balance?.div(100)).toString())
                findViewById<TextView>(R.id.amount)?.hideIfemptyText((historyItem.amount?.div(100)).toString())

                val inputFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val outputFormatter = SimpleDateFormat("dd MMM yyyy")
                // The formatted date is upper-cased with the device's default locale before
                // display.
                findViewById<TextView>(R.id.date)?.hideIfemptyText(ValidationUtility.getFormattedDate(historyItem.updated_on).toString().toUpperCase())
               findViewById<TextView>(R.id.description)?.hideIfemptyTextDesc(historyItem.note)

                // Type 1 is a payment, everything else is shown as a recharge
                if (historyItem.type == 1) {
                    findViewById<TextView>(R.id.icon)?.applyText("P")
                    findViewById<TextView>(R.id.amount)?.textColor(R.color.colorGreen)
                    findViewById<TextView>(R.id.icon).setBackgroundColor(resources.getColor(R.color.colorGreen))
                } else {
                    findViewById<TextView>(R.id.icon)?.applyText("R")
                    findViewById<TextView>(R.id.amount)?.textColor(R.color.add_employer_red)
                    findViewById<TextView>(R.id.icon).setBackgroundColor(resources.getColor(R.color.add_employer_red))
                }

                tag = position
                setOnClickListener {
                    // The click lambda captures this bind's position, and a new lambda replaces it
                    // on every bind. The view's context must be an AppCompatActivity for the cast
                    // to succeed; any other context throws ClassCastException.
                    val dialog = PaymentHistoryDialog.newInstance(historyList[position])
                    dialog.show(
                        (context as AppCompatActivity).supportFragmentManager,
                        PaymentHistoryDialog.TAG
                    )
                }
            }
        }
    }
}
