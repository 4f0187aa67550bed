/*
 * Reply of updateBalance: a balance that defaults to 0.0.
 */
package com.zaltavio.app.ezzerecharge.model.response

class AccountBalance {
    var balance: Double = 0.0
}
