/*
 * Small collection helpers: a keyed map lookup and a copy of a list's leading elements.
 */
package com.zaltavio.app.ezzerecharge.utils

import java.util.ArrayList
import java.util.HashMap

fun HashMap<String, Any>.get(key: String): Any? {
    return this[key]
}
/**
 * Copies indexes 0 until to, so to of zero gives an empty list.
 */
fun <T> ArrayList<T>.getFrom(to: Int) : ArrayList<T>{
    val list = arrayListOf<T>()
    for (index in 0 until to){
        list.add(this[index])
    }
    return list
}
