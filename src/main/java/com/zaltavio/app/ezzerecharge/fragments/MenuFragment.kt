/*
 * Shows a fixed menu of six entries as a three-column grid. The entries are built in code each
 * time the view is created and passed, with the hosting activity, to MenuAdapter. The host must be
 * both a ParentActivity and a DashBoardBaseActivity, since the adapter setup casts it to each
 * type.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.MenuAdapter
import com.zaltavio.app.ezzerecharge.model.MenuItem
import com.zaltavio.app.ezzerecharge.screen.DashBoardBaseActivity
import com.zaltavio.app.qreader.ParentActivity

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MenuFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var adapter: MenuAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance sets no Bundle, so arguments is null for fragments made that way, and param1
        // and param2 stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view exists by this point, so the requireView calls inside initializeRecyclerView
        // cannot throw.
        initializeRecyclerView(makeMenuObjects())
    }
    /**
     * Each entry sets a drawable, a label and a colour resource. The add order is the display
     * order, filled row by row, so six entries make two rows of three.
     */
    private fun makeMenuObjects(): ArrayList<MenuItem> {
        val menuItems=ArrayList<MenuItem>()
        menuItems.add(MenuItem().apply {
            icon_id=R.drawable.change_password
            menu_name="Change Password"
            color=R.color.Flexiload
        })
        menuItems.add(MenuItem().apply {
            icon_id=R.drawable.change_pin
            menu_name="Change Pin"
            color=R.color.Pending

        })
        menuItems.add(MenuItem().apply {
            icon_id=R.drawable.unlock_device
            menu_name="Unlock Device"
            color=R.color.History

        })
        menuItems.add(MenuItem().apply {
            icon_id=R.drawable.otp
            menu_name="Get OTP"
            color=R.color.Pending

        })
        menuItems.add(MenuItem().apply {
            icon_id=R.drawable.reseller
            menu_name="Reseller"
            color=R.color.History

        })
        menuItems.add(MenuItem().apply {
            icon_id=R.drawable.receive_history
            menu_name="Recieve History"
            color=R.color.Pending

        })
        return menuItems
    }
    private fun initializeRecyclerView(items: ArrayList<MenuItem>) {
        // Three columns: entries 1 to 3 form the first row and 4 to 6 the second.
        requireView().findViewById<RecyclerView>(R.id.menuRecyclerView).layoutManager =
            GridLayoutManager(activity, 3)
        // The adapter receives both activity and context cast to different types. For a fragment
        // hosted by an activity both refer to the same host, so that host must extend both classes
        // or a ClassCastException is thrown here.
        adapter = MenuAdapter(
            items,
            activity as ParentActivity,
            context as DashBoardBaseActivity
        )

        requireView().findViewById<RecyclerView>(R.id.menuRecyclerView).adapter = adapter
    }
    companion object {
        /**
         * Use this factory method to create a new instance of this fragment.
         *
         * @return A new instance of fragment MenuFragment.
         */
        @JvmStatic
        fun newInstance() =
            MenuFragment()
    }
}
