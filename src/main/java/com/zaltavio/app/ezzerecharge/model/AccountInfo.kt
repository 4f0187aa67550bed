/*
 * Mutable holder for account data: balance starts at 0.0, while every other field, including the
 * nested User's flags, starts null until set.
 */
package com.zaltavio.app.ezzerecharge.model

class AccountInfo{

    var balance: Double = 0.0
    var balanceLimit: Int? = null
    var latestUpdate: String? = null
    var services: List<Service>? = null
    var countries: List<Country>? = null
    var allServices: List<Service>? = null
    var user: User? = null


    inner class User {
        var id: Int? = null
        var username: String? = null
        var credit_limit: Int? = null
        var enabled: Boolean? = null
        var api_allowed: Boolean? = null
        var level: Int? = null
        var overbalance_allowed: Boolean? = null
    }
}
