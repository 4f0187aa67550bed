/*
 * Plain menu entry: icon_id starting at zero, a nullable name and a nullable color.
 */
package com.zaltavio.app.ezzerecharge.model

class MenuItem {
    var icon_id: Int = 0
    var menu_name: String? = null
    var color: Int? = null
}
