/*
 * Shows reseller records, which are Gson-parsed maps, as rows with a username, a lock icon and a
 * balance, and narrows them by a typed prefix. Rows are read from resellerList, and swap refills
 * that same list in place before redrawing. The filter builds its result from the fragment's
 * resellerList on the filter's worker thread. publishResults then hands that result to swap, tells
 * the fragment to show its empty or normal layout, and re-attaches the adapter to the fragment's
 * recycler_view. setInteractionListener must be called before any row is tapped.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.internal.LinkedTreeMap
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.base.InteractionListener
import com.zaltavio.app.ezzerecharge.fragments.ResellerListFragment
import com.zaltavio.app.ezzerecharge.utils.hideIfemptyText

class ResellerAdapter(
    var resellerList: ArrayList<LinkedTreeMap<String, Any>>,
    var fragement: ResellerListFragment
) :
    androidx.recyclerview.widget.RecyclerView.Adapter<ResellerAdapter.ViewHolder>(),
    InteractionListener<LinkedTreeMap<String, Any>>, Filterable {
    /**
     * Stores the callback that a row tap passes its record to; until this runs, listener is
     * uninitialized and a tap throws.
     */
    override fun setInteractionListener(listener: (LinkedTreeMap<String, Any>) -> Unit) {
        this.listener = listener
    }

    private lateinit var listener: (LinkedTreeMap<String, Any>) -> Unit
    /**
     * originalData and filteredResellers both start as the very list object given as resellerList,
     * not copies; filtering later points filteredResellers at other lists.
     */
    private var originalData:ArrayList<LinkedTreeMap<String, Any>> = resellerList
    var filteredResellers:ArrayList<LinkedTreeMap<String, Any>>
    init {
        filteredResellers = resellerList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.reseller_list_item_layout,null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.loadData(position)
    }

    /**
     * Counts resellerList, the list that swap refills.
     */
    override fun getItemCount(): Int {
        return resellerList.size
    }

    inner class ViewHolder(view: View)  : androidx.recyclerview.widget.RecyclerView.ViewHolder(view){
        fun loadData(position: Int) {
            val data=resellerList[position]
            itemView.findViewById<TextView>(R.id.user)?.let {
                it.hideIfemptyText(data.get("username") as String)
            }
           // Each row must hold a Boolean under locked and a String under username, or the casts
           // throw; the icon goes at the right end of the user text.
           if(data.get("locked") as Boolean) itemView.findViewById<TextView>(R.id.user)?.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_locked,0)
            else itemView.findViewById<TextView>(R.id.user)?.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_unlocked,0)
            itemView.findViewById<TextView>(R.id.balance)?.let {
                // Uses the balance inside last_transaction when that map and key exist, otherwise
                // credit_limit, parses it as text and divides by 100 before printing two decimals.
                // For example, a Gson balance of 12345.0 becomes "12345.0", then 12345.0, then
                // 123.45.
                val balance=String.format("%.2f", (getBalance(data.get("last_transaction") as? LinkedTreeMap<String,Any>) ?: data.get("credit_limit")?.toString())?.toDouble()?.div(100))
                it.hideIfemptyText(balance)
            }
            // The click reads the position stored at the latest bind and passes the row at that
            // index in resellerList to the listener.
            itemView.setTag(position)
            itemView.setOnClickListener { listener(resellerList[itemView.getTag() as Int]) }
        }

    }

    /**
     * Replaces the contents of resellerList in place, redraws every row, then tells afterSwapping
     * whether the list ended up empty.
     */
    fun swap(records: ArrayList<LinkedTreeMap<String, Any>>,afterSwapping: (Boolean) -> Unit) {
        resellerList.clear()
        resellerList.addAll(records)
        notifyDataSetChanged()
        afterSwapping(resellerList.size==0)
    }
    private fun getBalance(hashMap: LinkedTreeMap<String, Any>?): String? {
        return hashMap?.get("balance")?.toString()
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Runs off the main thread. Empty text restores the fragment's full list. Otherwise a
             * row is kept when its username or phone_number, picked by the fragment's filter_mode,
             * starts with the text ignoring case; for example, "ab" keeps "Abel" but not "Cab". A
             * missing phone number is compared as the text "null", and any other filter_mode keeps
             * no rows.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {

                val charString = charSequence.toString()
                if (charString.isEmpty()) {
                    filteredResellers = fragement.resellerList
                } else {
                    val filteredList: ArrayList<LinkedTreeMap<String, Any>> = arrayListOf()
                    for (row in fragement.resellerList) {
                        Log.d("row",row.toString())
                        val username=row.get("username") as String
                        val mobile=row.get("phone_number")?.toString() ?: "null"
                        val length=charString.length
                        if(fragement.filter_mode=="username"){
                            if(username.toLowerCase().contains(charString.toLowerCase()) && length<=username.length &&  username.toLowerCase().substring(0,length) == charString.toLowerCase() ){
                                filteredList.add(row)
                            }
                        }
                        else if(fragement.filter_mode=="mobile")
                        {
                             if(mobile.toLowerCase().contains(charString.toLowerCase()) && length<= mobile.length && mobile.toLowerCase().substring(0,length) == charString.toLowerCase()){
                                 filteredList.add(row)
                             }
                        }
                    }
                    filteredResellers = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredResellers
                return filterResults
            }

            /**
             * Runs on the main thread with the list built by performFiltering.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // results that arrive after the list's view is gone have nowhere to be shown
                val view = fragement.view ?: return
                Log.d("original",filterResults.values.toString())
                swap(filterResults.values as ArrayList<LinkedTreeMap<String, Any>>,{empty->
                    if(empty){
                        fragement.showEmptyRefreshLayout()

                    }
                    else  fragement.showRefreshLayout()
                    // The loader stops in both cases, after the empty or normal layout is chosen.
                    fragement.stopRefreshLoader()

                })
                // The adapter is set on the fragment's recycler_view again after the swap.
                val recyclerView = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
                recyclerView.setAdapter(this@ResellerAdapter)
            }
        }
    }

}
