/*
 * Backs a list of history entries. Each row is inflated as a data-bound layout and handed to
 * ItemViewholder, which fills it from the Item at that position. The adapter keeps its own list
 * object and replaces its contents in place through swap.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.databinding.HistoryItemLayoutBinding
import com.zaltavio.app.ezzerecharge.model.response.Item
import com.zaltavio.app.ezzerecharge.viewholder.ItemViewholder
import com.zaltavio.app.qreader.ParentActivity

class HistoryAdapter(
    private val items: ArrayList<Item>,
    private val activity: ParentActivity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The generic binding is cast to the generated type for history_item_layout, because that
        // is what ItemViewholder takes.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            activity.layoutInflater,
            R.layout.history_item_layout, parent, false
        ) as HistoryItemLayoutBinding
        return ItemViewholder(binding,activity)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        (holder as ItemViewholder).loadData(data)
    }

    fun getItem(position: Int): Item {
        return items[position]
    }

    fun swap(data: ArrayList<Item>) {
        // Clearing and then refilling keeps the same list object that the adapter reads from.
        // notifyDataSetChanged then makes every visible row rebind, since no finer change events
        // are sent.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return 0
    }
}
