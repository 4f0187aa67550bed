/*
 * Wraps a list of domain names, which stays null when none is set.
 */
package com.zaltavio.app.ezzerecharge.model.response

class DomainResponse {
    var domainList: List<String>? = null
}
