/*
 * Returns services in two lists, items and allServices, alongside a list of Rates entries.
 */
package com.zaltavio.app.ezzerecharge.model.response

import com.zaltavio.app.ezzerecharge.model.Service
import java.io.Serializable

class ServiceResponse: Serializable {
    var items: ArrayList<Service>? = null
    var allServices: ArrayList<Service>? = null
    var rates: ArrayList<Rates>? = null
}
