/*
 * Requests runtime permissions through a short-lived Activity and hands the outcome back through a
 * single static listener. grantPermissions stores the listener and starts the Activity with the
 * permission names as an extra. onCreate asks the system, and onRequestPermissionsResult splits
 * the answer into granted and denied. report then clears the listener and finishes. Because the
 * listener is one static slot, a second grantPermissions before the first reports replaces the
 * earlier listener.
 */
package cn.draritro.component.tools.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import cn.draritro.component.tools.log.K3Logger

/**
 * 申请权限的 Activity：asks for the permissions it is started with, reports the granted and the
 * denied ones to the listener given to grantPermissions, and finishes.
 */
class K3PermissionsGrantActivity : Activity() {

    /**
     * 申请结果的监听
     */
    interface PermissionsGrantListener {
        fun onResult(grantedPermissions: Array<String>, deniedPermissions: Array<String>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: arrayOf()
        // Before API 23 permissions are granted at install, so every requested one is reported as
        // granted without asking; an empty list also reports at once.
        if (permissions.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            report(permissions, arrayOf())
            return
        }
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) {
            return
        }
        // An index past the end of grantResults counts as not granted.
        val granted = permissions.filterIndexed { i, _ ->
            i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
        }
        // Denied holds every returned permission that is not in the granted list.
        report(granted.toTypedArray(), permissions.filter { it !in granted }.toTypedArray())
    }

    private fun report(granted: Array<String>, denied: Array<String>) {
        K3Logger.d("permissions granted: " + granted.joinToString() + "; denied: " + denied.joinToString())
        // The listener is taken and cleared before finishing, so it fires at most once and is not
        // kept after the Activity is gone.
        val target = listener
        listener = null
        finish()
        target?.onResult(granted, denied)
    }

    companion object {
        private const val EXTRA_PERMISSIONS = "permissions"
        private const val REQUEST_CODE = 0x3A

        /**
         * Static so it survives the Activity start; it holds the caller's listener until report
         * clears it.
         */
        private var listener: PermissionsGrantListener? = null

        /**
         * 是否已获得全部权限（6.0 以下安装即授予）
         */
        @JvmStatic
        fun checkAllPermissionsGranted(activity: Activity, permissions: Array<String>): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true
            }
            // Returns true for an empty array.
            return permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        }

        /**
         * 打开本 Activity 申请权限，结果交给 listener
         */
        @JvmStatic
        fun grantPermissions(activity: Activity, permissions: Array<String>, listener: PermissionsGrantListener) {
            Companion.listener = listener
            val intent = Intent(activity, K3PermissionsGrantActivity::class.java)
            intent.putExtra(EXTRA_PERMISSIONS, permissions)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun shouldShowRequestPermissionRationaleCompat(activity: Activity, permission: String): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 there is no rationale to show.
                return false
            }
            return activity.shouldShowRequestPermissionRationale(permission)
        }
    }
}
