/*
 * Gathers permission helpers: the dangerous permissions the common SDK asks for itself, and a jump
 * to the app's system settings page.
 */
package cn.draritro.component.tools.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import cn.draritro.component.tools.log.K3Logger

/**
 * 权限工具
 */
object K3PermissionUtils {
    /**
     * 公共 SDK 自己申请的危险权限（清单里声明的那一项），游戏的申请会滤掉它们
     */
    @JvmStatic
    fun getCommonsdkDangerousPermissions(): Array<String> {
        return arrayOf(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * 跳转到应用的设置页
     */
    @JvmStatic
    fun goSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            K3Logger.e("goSetting failed: $e")
            // If the app's details page cannot be opened, the general settings screen opens
            // instead; this call sits outside the try.
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
