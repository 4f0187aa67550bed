package com.zaltavio.app.ezzerecharge.utils

import java.util.UUID

object RandomUtils {
    val randomNumericPin = UUID.randomUUID().toString().filter { it.isDigit() }.substring(0,4)
    val randomPin = UUID.randomUUID().toString().substring(0,3)+"@Afl3"
}
