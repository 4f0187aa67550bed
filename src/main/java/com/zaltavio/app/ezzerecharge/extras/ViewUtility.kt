/*
 * Shows the view only for flexiload or mobile banking, otherwise sets it to GONE, which takes it
 * out of the layout, and returns whether it is shown.
 */
package com.zaltavio.app.ezzerecharge.extras

import android.view.View
import com.zaltavio.app.ezzerecharge.model.KnownServices

fun View.hideIfNotFlexiload(name: String): Boolean {
    val flexiLoad =
        name == KnownServices.flexiload
                ||
                name == KnownServices.mobileBanking

    visibility =
        if (flexiLoad)
            View.VISIBLE
        else
            View.GONE

    return flexiLoad
}
