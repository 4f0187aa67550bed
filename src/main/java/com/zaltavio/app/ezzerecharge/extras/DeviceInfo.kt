/*
 * Reads device details from Android system services and build constants. getIMEI falls back to
 * Build.SERIAL when the telephony id is empty, and any exception gives "not_found". getModel joins
 * manufacturer and model with a space.
 */
package com.zaltavio.app.ezzerecharge.extras

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils

class DeviceInfo {
    companion object {
        @SuppressLint("HardwareIds")
        fun getIMEI(activity: Activity): String {
            var imei: String
            try {
                val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                imei = tm!!.deviceId ?: ""
                if (TextUtils.isEmpty(imei)) {
                    imei = Build.SERIAL
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A missing telephony service makes the !! throw, so that case also lands here.
                imei = "not_found"
            }
            return imei
        }

        fun getModel(): String {
            return Build.MANUFACTURER + " " + Build.MODEL
        }
    }
}
