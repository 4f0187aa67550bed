/*
 * Binds a Service into one service card: either its icon or, lacking one, the first letter of its
 * name, then the label text, its visibility and its colour. The icon and letter views are switched
 * as a pair by the two private helpers, so exactly one of them is visible after each bind.
 */
package com.zaltavio.app.ezzerecharge.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.databinding.ServiceItemLayoutBinding
import com.zaltavio.app.ezzerecharge.model.KnownServices
import com.zaltavio.app.ezzerecharge.model.Service

class ServiceViewholder(val serviceItemLayoutBinding: ServiceItemLayoutBinding, val context:Context): RecyclerView.ViewHolder(serviceItemLayoutBinding.root) {

    fun loadData(service:Service)
    {
        with(serviceItemLayoutBinding)
        {
            service.icon_id?.let {setServiceIcon(it)}
            ?:setServiceText(service.name)


            // A service whose name equals KnownServices.flexiload is labelled with
            // KnownServices.mobileTopUp; all others show their own name.
            if(service.name == KnownServices.flexiload)
            {
                cardLayout.findViewById<TextView>(R.id.service_name).text =KnownServices.mobileTopUp
            }
            else
                cardLayout.findViewById<TextView>(R.id.service_name).text =service.name

            // Mobile-banking services hide the label, except the one named
            // KnownServices.mobileBanking; a null or false is_mobile_banking counts as not mobile
            // banking.
            if(service.is_mobile_banking == true && service.name != KnownServices.mobileBanking)
            {
                cardLayout.findViewById<TextView>(R.id.service_name).visibility= View.GONE
            }
            else
                cardLayout.findViewById<TextView>(R.id.service_name).visibility= View.VISIBLE

            // A null colour falls back to dark grey.
            service.service_name_color?.let {
                cardLayout.findViewById<TextView>(R.id.service_name).setTextColor(ContextCompat.getColor(context, it))
            }?:kotlin.run {
                cardLayout.findViewById<TextView>(R.id.service_name).setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
            }
        }
    }

    // Without an icon, the first letter of the name is shown instead
    private fun setServiceText(name: String?) {
        serviceItemLayoutBinding.cardLayout.findViewById<ImageView>(R.id.service_icon).visibility= View.GONE
        serviceItemLayoutBinding.cardLayout.findViewById<TextView>(R.id.service_text).visibility= View.VISIBLE
        serviceItemLayoutBinding.cardLayout.findViewById<TextView>(R.id.service_text).text = name?.take(1)
    }

    /**
     * Shows the drawable given by icon as the background of the icon view and hides the letter
     * view.
     */
    private fun setServiceIcon(icon: Int) {
        serviceItemLayoutBinding.cardLayout.findViewById<ImageView>(R.id.service_icon).visibility= View.VISIBLE
        serviceItemLayoutBinding.cardLayout.findViewById<TextView>(R.id.service_text).visibility= View.GONE
        serviceItemLayoutBinding.cardLayout.findViewById<ImageView>(R.id.service_icon).setBackgroundResource(icon)

    }
}
