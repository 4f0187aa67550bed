/*
 * Holds one service rate's new conversion rate, fee and commission percentages.
 */
package com.zaltavio.app.ezzerecharge.model.body

class EditRate {
    var conversionRate: Double? = null
    var feePct: Double? = null
    var commissionPct: Double? = null
    var enabled: Boolean = false
}
