/*
 * Builds fresh random strings from a new UUID on every property read.
 */
package com.zaltavio.app.ezzerecharge.utils

import java.util.UUID

object RandomUtils {
    val randomNumericPin get() = UUID.randomUUID().toString().filter { it.isDigit() }.substring(0,4)
    /**
     * Always 21 characters long: sixteen hex characters plus a fixed suffix.
     */
    val randomPin get() = UUID.randomUUID().toString().replace("-", "").substring(0,16)+"@Afl3"
}
