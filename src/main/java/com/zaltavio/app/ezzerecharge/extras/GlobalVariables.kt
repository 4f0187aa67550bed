/*
 * Keeps shared string keys and two integer request codes in a companion object, read as
 * GlobalVariables.X without an instance. The const values are inlined where they are used.
 */
package com.zaltavio.app.ezzerecharge.extras

class GlobalVariables {
    companion object {
        val SERVICE_OBJECT_KEY = "SERVICE_KEY"
        val COUNTRY = "COUNTRY"
        val REQUEST_ACTIVITY_RC = 100
        val RESULT_ACTIVITY_RC = 101

        const val RETURN = "Return"
        const val PAYMENT = "Payment"
        const val ACTION_ID = "action_id"
        const val ENABLED = "enabled"


        val PARAM = "PARAM"
        val PARAM1 = "PARAM1"
        val PARAM2 = "PARAM2"
        val PARAM4 = "PARAM4"
    }
}
