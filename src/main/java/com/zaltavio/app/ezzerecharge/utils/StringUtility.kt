package com.zaltavio.app.ezzerecharge.utils

import java.util.ArrayList
import java.util.HashMap

fun ArrayList<Any>.getValue(): Any? {
   return (this.first() as HashMap<String, Any> )["value"]
}
fun ArrayList<Any>.getMap() : ArrayList<HashMap<String, Boolean>> {
    val result = arrayListOf<Boolean>()
    this.forEach {
        val enabled = (it as HashMap<String, Any>)["children"] as HashMap<String, ArrayList<Any>>
         result.add(enabled["enabled"]?.getValue() as Boolean)
    }
    var map = hashMapOf<String, Boolean>()
    result.forEach {
        map.put("enabled", it)
    }
    return arrayListOf(map)
}
