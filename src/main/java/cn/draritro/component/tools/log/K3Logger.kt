/*
 * Formats values as log text, prints them to Logcat under the tag K3Log when allowed, and hands
 * every message to K3RunLogManager for batched upload whether or not it was printed. Each d
 * overload funnels into the four-argument d, filling in K3LogMode.NONE, an empty request label and
 * LOG_DEBUG as the print switch. The two-argument e also follows LOG_DEBUG, while eM and dM always
 * print.
 */
package cn.draritro.component.tools.log

import android.util.Log
import java.lang.reflect.Array

object K3Logger {
    const val TAG = "K3Log"
    /**
     * A global switch that is off by default; it controls printing only, never upload.
     */
    @JvmField
    var LOG_DEBUG: Boolean = false

    @JvmStatic
    fun d(`object`: Any?) {
        d(K3LogMode.NONE, `object`, "")
    }

    @JvmStatic
    fun d(`object`: Any?, printLog: Boolean) {
        d(K3LogMode.NONE, `object`, "", printLog)
    }

    @JvmStatic
    fun d(logMode: K3LogMode, `object`: Any?) {
        d(logMode, `object`, "")
    }

    @JvmStatic
    fun d(logMode: K3LogMode, `object`: Any?, printLog: Boolean) {
        d(logMode, `object`, "", printLog)
    }

    @JvmStatic
    fun d(logMode: K3LogMode, `object`: Any?, requestLabel: String) {
        d(logMode, `object`, requestLabel, LOG_DEBUG)
    }

    @JvmStatic
    fun d(logMode: K3LogMode, `object`: Any?, requestLabel: String, printLog: Boolean) {
        var string: String
        if (`object` == null) {
            string = "null"
        } else {
            val cls: Class<*> = `object`.javaClass
            // Arrays are expanded by reflection because their toString shows only a type and hash;
            // for example, intArrayOf(1, 2) becomes "int[] [ 1, 2 ]".
            if (cls.isArray) {
                val builder = StringBuilder(cls.simpleName)
                builder.append(" [ ")
                val length: Int = Array.getLength(`object`)
                for (i in 0 until length) {
                    if (i != 0) {
                        builder.append(", ")
                    }
                    // Each element uses its own toString, so nested arrays still print as type and
                    // hash.
                    builder.append(Array.get(`object`, i))
                }
                builder.append(" ]")
                string = builder.toString()
            } else {
                string = `object`.toString()
            }
        }
        if (printLog) {
            Log.d(TAG, string)
        }
        K3RunLogManager.putLogSdk(logMode, string, requestLabel)
    }

    @JvmStatic
    fun e(log: String) {
        e(K3LogMode.NONE, log)
    }

    @JvmStatic
    fun eM(log: String) {
        Log.e(TAG, log)
        K3RunLogManager.putLogSdk(K3LogMode.NONE, log, "")
    }

    @JvmStatic
    fun dM(log: String) {
        Log.d(TAG, log)
        K3RunLogManager.putLogSdk(K3LogMode.NONE, log, "")
    }

    @JvmStatic
    fun e(logMode: K3LogMode, log: String) {
        if (LOG_DEBUG) {
            Log.e(TAG, log)
        }
        K3RunLogManager.putLogSdk(logMode, log, "")
    }
}
