package cn.draritro.component.tools.file

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.support.v4.content.FileProvider
import java.io.File

/**
 * The preference members are SharedPrefs' under the names the fuse code calls; the rest reads
 * app info and installs a downloaded package.
 */
object K3FileHelper {
    /** Names of the dialogs that show at most once a day (dialogCanShow). */
    @JvmStatic
    val KKK_FUSE_REAL_NAME_DIALOG = "kkk_fuse_real_name_dialog"
    @JvmStatic
    val KKK_AFTER_LOGIN_DIALOG = "kkk_after_login_dialog"
    @JvmStatic
    val KKK_FUSE_LOGIN_PARENT_DIALOG = "kkk_fuse_login_parent_dialog"
    @JvmStatic
    val KKK_UPDATE_DIALOG = "kkk_update_dialog"
    @JvmStatic
    val KKK_AFTER_INIT_DIALOG = "kkk_after_init_dialog"

    @JvmStatic
    fun getBoolFromSp(context: Context?, filename: String?, key: String?): Boolean =
        SharedPrefs.getBoolean2(context, filename, key)

    @JvmStatic
    fun setBoolToSp(context: Context?, filename: String?, key: String?, value: Boolean) =
        SharedPrefs.putBoolean(context, filename, key, value)

    @JvmStatic
    fun getStringFromSp(context: Context?, filename: String?, key: String?, defaultValue: String?): String? =
        SharedPrefs.getString2(context, filename, key, defaultValue)

    @JvmStatic
    fun setStringToSp(context: Context?, filename: String?, key: String?, value: String?) =
        SharedPrefs.putString(context, filename, key, value)

    @JvmStatic
    fun getIntFromSp(context: Context?, filename: String?, key: String?, defaultValue: Int): Int =
        SharedPrefs.getInt2(context, filename, key, defaultValue)

    @JvmStatic
    fun setIntToSp(context: Context?, filename: String?, key: String?, value: Int) =
        SharedPrefs.putInt(context, filename, key, value)

    @JvmStatic
    fun getData(context: Context?, key: String?, defaultValue: Any?): Any? =
        SharedPrefs.getValue(context, key, defaultValue)

    @JvmStatic
    fun setData(context: Context?, key: String?, value: Any?) =
        SharedPrefs.putValue(context, key, value)

    @JvmStatic
    fun dialogCanShow(activity: Activity?, dialogName: String?): Boolean =
        SharedPrefs.shouldShowDialogToday(activity, dialogName)

    /**
     * The game's versionCode, or 0 when it cannot be read.
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * The game's versionName, or "" when it cannot be read.
     */
    @JvmStatic
    fun getGameVersion(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * The name of the calling process, or null when it cannot be found.
     */
    @JvmStatic
    fun getProcessName(context: Context?): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val pid = Process.myPid()
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /**
     * Hands the APK to the system installer. From Android 7 the file goes out through
     * K3FileProvider (authority <package>.fileProvider) with a read grant.
     */
    @JvmStatic
    fun installPackage(activity: Activity, apkFile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", apkFile)
        } else {
            Uri.fromFile(apkFile)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        activity.startActivity(intent)
    }
}
