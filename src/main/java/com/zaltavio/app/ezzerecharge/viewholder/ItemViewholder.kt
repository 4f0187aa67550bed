/*
 * Fills one recycled history row from an Item: date, amount, status with its colour, cost,
 * balance, phone number, service icon and a transaction line. Every optional field sets its view
 * in both branches, so a recycled row never keeps the previous item's icon, colour or text.
 */
package com.zaltavio.app.ezzerecharge.viewholder

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.databinding.HistoryItemLayoutBinding
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.response.Item

class ItemViewholder(val historyItemLayoutBinding: HistoryItemLayoutBinding, val context: Context): RecyclerView.ViewHolder(historyItemLayoutBinding.root) {

    fun loadData(item : Item)
    {
        with(historyItemLayoutBinding)
        {
            date.text = ValidationUtility.getFormattedDate(item.created_on)
            // Integer division drops the last two digits: an amount of 12345 shows as 123.
            historyAmount.text = "${item.amount.toInt() / 100}"
            historyStatus.text ="${KnownServices.status[item.status]}"
            item.status_color?.let {
                historyStatus.setTextColor(ContextCompat.getColor(context, it))
            }?:historyStatus.setTextColor(ContextCompat.getColor(context, R.color.colorGreen))
            // Cost and balance keep two decimals instead, so 12345 shows as 123.45.
            historyCost.text = "Cost: %.2f".format(item.cost / 100.0)
            historyNumber.text = item.mobile_number
            historyBalance.text = "Balance: %.2f".format(item.balance / 100.0)
            item.icon_id?.let{

                serviceImage.setBackgroundResource(it)

                serviceImage.visibility= View.VISIBLE
            }?:kotlin.run {
                // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned with and
                // without an icon.
                serviceImage.visibility= View.INVISIBLE
            }

            item.txn_id?.let {
                historyTrxID.text="TrxID: ${item.txn_id}"
            }?: kotlin.run {
                historyTrxID.text=item.public_message
            }


        }
    }
}
