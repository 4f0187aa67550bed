/*
 * Pairs a PIN with the list of EditRate entries to change.
 */
package com.zaltavio.app.ezzerecharge.model.body

import java.io.Serializable

class EditRates: Serializable {
    var pin: String? = null
    var rates: ArrayList<EditRate> = ArrayList()
}
