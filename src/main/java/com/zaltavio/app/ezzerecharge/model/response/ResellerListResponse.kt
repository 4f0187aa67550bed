/*
 * Reseller list reply with items typed as Any, so callers must convert each entry.
 */
package com.zaltavio.app.ezzerecharge.model.response

class ResellerListResponse {
    var items: ArrayList<Any>? = null
}
