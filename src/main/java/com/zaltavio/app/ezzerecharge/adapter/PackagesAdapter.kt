/*
 * Lists the packages of one service inside a dialog and turns a tap into a chosen package. Each
 * row shows the package amount divided by 100 and its title. A tap stores the package as the
 * service's selectedPackage, passes the divided amount to the RequestActivity as a string, and
 * closes the dialog. The adapter reads and refills service.packages directly, so that list is the
 * single source for both the rows and the tap lookup.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.Packages
import com.zaltavio.app.ezzerecharge.model.Service
import com.zaltavio.app.ezzerecharge.screen.RequestActivity
import com.zaltavio.app.qreader.ParentActivity
import java.math.BigDecimal
import java.math.RoundingMode
import android.view.View

class PackagesAdapter(
    private var service: Service,
    val pActivity: ParentActivity,
    val dialog: DialogFragment,
    val rActivity: RequestActivity
) :
    RecyclerView.Adapter<PackagesAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.pacakges_list_item, null, false)
        return ViewHolder(
            view
        )
    }

    override fun getItemCount() = service.packages.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.loadData(service.packages[position], position)
    }


    /**
     * A null argument is ignored and keeps the current packages. records must not be the very list
     * held in service.packages, since that list is cleared before copying.
     */
    fun swap(records: ArrayList<Packages>?) {
        if (records != null) {
            service.packages.clear()
            service.packages.addAll(records)
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun loadData(packageItem: Packages, position: Int) {
            itemView.apply {
                // Amounts are stored in minor units
                val finalPrice = packageItem.amount?.toBigDecimal()?.divide(100.toBigDecimal(), 2,
                    RoundingMode.HALF_EVEN)?.setScale(2, BigDecimal.ROUND_HALF_UP)
                findViewById<TextView>(R.id.amount).text = "${finalPrice}"

                findViewById<TextView>(R.id.desc).text = packageItem.title
            }
            setOnClickListeners(position)
        }

        private fun setOnClickListeners(position: Int) {

            itemView.apply {
                // The position is stored on the row view and read back at tap time. Because
                // loadData runs on every bind, the tag always matches the package now shown in
                // that recycled row.
                tag = position
                setOnClickListener {
                    service.selectedPackage =
                        service.packages?.get(it.tag as Int)
                    val amount = service.packages[it.tag as Int].amount
                    // Without an amount the package is still selected and the dialog still closes,
                    // but no amount is passed on.
                    amount?.let {
                        rActivity.populateAmountFromPackage(
                            amount.toBigDecimal()
                                .divide(100.toBigDecimal()).toString()
                        )
                    }

                    dialog.dismiss()
                }
            }


        }

    }


}
