/*
 * Usage filter with a nullable date range, report type and user id.
 */
package com.zaltavio.app.ezzerecharge.model.body

import java.util.Date

class UsageBody {
    var createdOnFrom: Date? = null
    var createdOnTo: Date? = null
    var report_type: String? = null
    var user: Int? = null
}
