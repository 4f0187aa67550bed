/*
 * Shows the signed-in user's countries in a RecyclerView as a one-column list or a grid, with the
 * column count from the fragment arguments. The countries come from the host
 * `GlobalServiceActivity`, which is also passed to `CountryAdapter`.
 */
package com.zaltavio.app.ezzerecharge.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.adapter.CountryAdapter
import com.zaltavio.app.ezzerecharge.model.Country
import com.zaltavio.app.ezzerecharge.screen.GlobalServiceActivity

import java.util.ArrayList

/**
 * A fragment representing a list of Items.
 */
class CountriesFragment : Fragment() {

    /**
     * Kept at 3 only when there are no arguments; with arguments but no such key, Bundle.getInt
     * returns 0, which selects the single-column list.
     */
    private var columnCount = 3

    private var countries: List<Country> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_item_list, container, false)
       // Falls back to an empty list when accountInfo or its countries are null; the cast throws
       // if the host is not a GlobalServiceActivity.
       countries = (activity as GlobalServiceActivity ).user.accountInfo?.countries ?: ArrayList()
        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = when {
                    // For example, newInstance(1) or 0 gives a vertical list, and newInstance(3)
                    // gives a three-column grid.
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter = CountryAdapter(countries, activity as GlobalServiceActivity)
            }
        }
        return view
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            CountriesFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
