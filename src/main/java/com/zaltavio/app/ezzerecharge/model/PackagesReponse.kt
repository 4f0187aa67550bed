/*
 * Holds one packages response; its single list starts null until assigned.
 */
package com.zaltavio.app.ezzerecharge.model

class PackagesReponse {
    var packages_gp: ArrayList<Packages>? = null
}
