package cn.draritro.component.tools.device

import android.content.Context
import cn.draritro.component.tools.file.K3FileUtils

/**
 * getSystemVersion, getModel and isNetworkConnected are DeviceInfo's. The guid and tkid are kept
 * in the app cache, like DeviceInfo's android id.
 */
object K3DeviceHelper {
    @JvmStatic
    fun getSystemVersion(): String = DeviceInfo.getOsVersion()

    @JvmStatic
    fun getModel(): String = DeviceInfo.getModel()

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = DeviceInfo.isNetworkConnected(context)

    @JvmStatic
    fun saveGuid(context: Context, guid: String?) {
        K3FileUtils.writeAppCache(context, "k3tools_guid", guid)
    }

    /**
     * The stored tkid, or "" when none is stored.
     */
    @JvmStatic
    fun getTKID(context: Context): String {
        return K3FileUtils.readAppCache(context, "k3tools_tkid") ?: ""
    }

    @JvmStatic
    fun saveTKID(context: Context, tkid: String?) {
        K3FileUtils.writeAppCache(context, "k3tools_tkid", tkid)
    }
}
