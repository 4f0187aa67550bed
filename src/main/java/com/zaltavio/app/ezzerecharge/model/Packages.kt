/*
 * Serializable package with a nullable title and an amount held as text.
 */
package com.zaltavio.app.ezzerecharge.model

import java.io.Serializable

class Packages : Serializable {
    var title: String? = null
    var amount: String? = null
}
