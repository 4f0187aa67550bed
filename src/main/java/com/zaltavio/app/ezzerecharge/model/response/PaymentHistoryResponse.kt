/*
 * Pairs a mode string with the list of PaymentHistory items.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class PaymentHistoryResponse : Serializable {
    var mode: String? = null
    var items: ArrayList<PaymentHistory>? = null

}
