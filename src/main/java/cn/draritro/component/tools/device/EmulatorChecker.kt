/*
 * Heuristic over android.os.Build strings; true when any one emulator marker matches.
 */
package cn.draritro.component.tools.device

import android.os.Build

/**
 * Tells an emulator by the build properties emulator images carry.
 */
object EmulatorChecker {
    @JvmStatic
    fun isEmulator(): Boolean {
        // Checks run left to right and stop at the first match.
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") ||
                Build.PRODUCT.contains("sdk")
    }
}
