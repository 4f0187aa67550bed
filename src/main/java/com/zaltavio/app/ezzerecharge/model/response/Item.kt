/*
 * One history entry: amount, cost and balance are doubles starting at 0.0, while the other fields
 * are nullable.
 */
package com.zaltavio.app.ezzerecharge.model.response

class Item {
    var service_id: String? = null
    var status: String? = null
    var created_on: String? = null
    var amount: Double = 0.0
    var cost: Double = 0.0
    var balance: Double = 0.0
    var mobile_number: String? = null
    var txn_id: String? = null
    var public_message: String? = null
    var icon_id: Int? = null
    var status_color: Int? = null
}
