/*
 * Reads nested parsed maps in which each entry's children map holds an enabled list whose first
 * element carries the boolean under value.
 */
package com.zaltavio.app.ezzerecharge.utils

import java.util.ArrayList
import java.util.HashMap

fun ArrayList<Any>.getValue(): Any? {
   return (this.first() as HashMap<String, Any> )["value"]
}
/**
 * The output keeps input order and holds one map per entry, each with only the enabled key.
 */
fun ArrayList<Any>.getMap() : ArrayList<HashMap<String, Boolean>> {
    val result = arrayListOf<Boolean>()
    this.forEach {
        val children = (it as HashMap<String, Any>)["children"] as HashMap<String, ArrayList<Any>>
         result.add(children["enabled"]?.getValue() as Boolean)
    }
    val maps = arrayListOf<HashMap<String, Boolean>>()
    result.forEach {
        maps.add(hashMapOf("enabled" to it))
    }
    return maps
}
