/*
 * Lists the dashboard menu entries and routes each tap by the entry's display name. Rows are
 * data-bound through MenuViewHolder. onBindViewHolder attaches a click handler to each row's card
 * that calls menuListeners with that row's MenuItem. Depending on the name, a tap opens
 * ProfileActivity with an action_id, opens ResellerActivity, or calls back into
 * DashBoardBaseActivity for device unlock or OTP.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.os.Bundle
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.databinding.MenuItemBinding
import com.zaltavio.app.ezzerecharge.extras.GlobalVariables
import com.zaltavio.app.ezzerecharge.model.MenuItem
import com.zaltavio.app.ezzerecharge.screen.DashBoardBaseActivity
import com.zaltavio.app.ezzerecharge.screen.ProfileActivity
import com.zaltavio.app.ezzerecharge.screen.ResellerActivity
import com.zaltavio.app.ezzerecharge.viewholder.MenuViewHolder
import com.zaltavio.app.qreader.ParentActivity

/**
 * pActivity is used for inflating rows and opening screens, while context receives the unlock and
 * OTP callbacks.
 */
class MenuAdapter(private val menuItems: ArrayList<MenuItem>, val pActivity: ParentActivity, val context: DashBoardBaseActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            pActivity.layoutInflater,
            R.layout.menu_item, parent, false
        ) as MenuItemBinding
        return MenuViewHolder(binding,pActivity)
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        (holder as MenuViewHolder).loadData(data)

        // The listener is set again on every bind, replacing the one from the row's previous item,
        // so a recycled row always acts on its current data.
        holder.menuItemBinding.cardLayout.setOnClickListener {
            menuListeners(data)
        }

    }

    /**
     * Matching uses the exact, case-sensitive name text, so an entry whose name matches none of
     * these does nothing when tapped. The three ProfileActivity entries differ only in the
     * action_id put in the bundle: 1, 2 or 4.
     */
    private fun menuListeners(menuItem: MenuItem) {

        if (menuItem.menu_name == "Change Password") {
            val bundle = Bundle()
            bundle.putSerializable(GlobalVariables.ACTION_ID, 1)
            pActivity.openActivity(ProfileActivity::class.java, bundle)
        } else if (menuItem.menu_name == "Change Pin") {
            val bundle = Bundle()
            bundle.putSerializable(GlobalVariables.ACTION_ID, 2)
            pActivity.openActivity(ProfileActivity::class.java, bundle)
        } else if (menuItem.menu_name == "Unlock Device") {
            context.unlockFromMenu()
        } else if (menuItem.menu_name == "Get OTP") {
            context.getOtpFroMenu()
        } else if (menuItem.menu_name == "Reseller") {
            pActivity.openActivity(ResellerActivity::class.java)
        } else if (menuItem.menu_name == "Recieve History") {
            val bundle = Bundle()
            bundle.putSerializable(GlobalVariables.ACTION_ID, 4)
            pActivity.openActivity(ProfileActivity::class.java, bundle)
        }
    }

    fun getItem(position: Int): MenuItem {
        return menuItems[position]
    }
}
