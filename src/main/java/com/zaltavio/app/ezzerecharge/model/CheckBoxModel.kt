/*
 * Data class pairing a name and id with an optional index range.
 */
package com.zaltavio.app.ezzerecharge.model

data class CheckBoxModel (
    var name: String? = null,
    var id: String? = null,
    var indexRange: IntRange? = null
    )
