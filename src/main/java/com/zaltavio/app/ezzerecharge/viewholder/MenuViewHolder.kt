/*
 * Binds a MenuItem into one menu card, setting its name, icon background and name colour by
 * looking up the views inside cardLayout by id.
 */
package com.zaltavio.app.ezzerecharge.viewholder

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.databinding.MenuItemBinding
import com.zaltavio.app.ezzerecharge.model.MenuItem

class MenuViewHolder(val menuItemBinding: MenuItemBinding, val context: Context): RecyclerView.ViewHolder(menuItemBinding.root) {

    fun loadData(menuItem: MenuItem)
    {
        with(menuItemBinding)
        {
            with(cardLayout)
            {
                findViewById<TextView>(R.id.menu_name).text = menuItem.menu_name
                findViewById<ImageView>(R.id.menu_icon).setBackgroundResource(menuItem.icon_id)
                // A null colour falls back to dark grey; the colour is set on every bind because a
                // recycled card would otherwise keep the previous item's colour.
                menuItem.color?.let {
                    findViewById<TextView>(R.id.menu_name).setTextColor(ContextCompat.getColor(this@MenuViewHolder.context, it))
                }?: kotlin.run {
                    findViewById<TextView>(R.id.menu_name).setTextColor(ContextCompat.getColor(this@MenuViewHolder.context, R.color.dark_grey))
                }
            }

        }
    }
}
