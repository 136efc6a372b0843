/*
 * Gathers device, network and telephony facts through a single object of static-style functions.
 * Network type and Wi-Fi details come from ConnectivityManager and WifiManager. Identifiers come
 * from Settings, TelephonyManager, reflection on SystemProperties and sysfs files, and root and
 * emulator hints come from build tags, shell commands and /proc/cpuinfo. Several getters store
 * their first result in object fields, so later calls skip the system lookup, and getAndroidId
 * also persists its value through K3FileUtils. Many lookups catch exceptions and fall back to an
 * empty string, "0" or "4" instead of throwing.
 */
package cn.draritro.component.tools.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.Formatter
import cn.draritro.component.tools.category.bytesToString
import cn.draritro.component.tools.file.K3FileUtils
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration
import java.util.Locale

object DeviceInfo {

    /**
     * 获取网络类型
     * @param context [Context]
     * @return NetType: 1：2G；2：3G；3：wifi；4：无网络或未知；5：4G
     */
    @JvmStatic
    fun getNetworkType(context: Context?): String {
        // Starts as "4" (no network or unknown) and keeps that value for a null context, an
        // unavailable network, any exception, or a subtype that matches none of the branches
        // below.
        var netType = "4"
        if (null == context) {
            return netType
        }
        try {
            val connectivity =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivity.activeNetworkInfo
            // 无网络
            if (activeNetwork?.isAvailable != true) {
                return netType
            } else {
                // The Wi-Fi check runs before any cellular subtype test, on the active network
                // only, so mobile data stays mobile while a Wi-Fi link comes up beside it.
                val info = activeNetwork.takeIf { it.type == ConnectivityManager.TYPE_WIFI }
                if (null != info) {
                    val state = info.state
                    if (null != state) {
                        if (state === NetworkInfo.State.CONNECTED || state === NetworkInfo.State.CONNECTING) {
                            return "3"
                        }
                    }
                }
                // Reached when the active network is not Wi-Fi, or is Wi-Fi in a state other than
                // connected or connecting. The subtype code is tested first, and the subtype name
                // is only a fallback.
                val nSubType = connectivity.activeNetworkInfo?.subtype
                val mSubTypeName = connectivity.activeNetworkInfo?.subtypeName
                // Example: a mobile network reporting NETWORK_TYPE_HSPA fails this 2G test,
                // matches the 3G list and yields "2". One reporting NETWORK_TYPE_LTE yields "5".
                if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || nSubType == TelephonyManager.NETWORK_TYPE_IDEN
                ) {
                    netType = "1" //2G网络
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP
                ) {
                    netType = "2" //3G网络
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = "5" //4G网络
                } else if (mSubTypeName.equals("TD-SCDMA", ignoreCase = true)
                    || mSubTypeName.equals("WCDMA", ignoreCase = true)
                    || mSubTypeName.equals("CDMA2000", ignoreCase = true)
                ) {
                    netType = "2"
                } else if (mSubTypeName.equals("LTE", ignoreCase = true)
                    || mSubTypeName.equals("IWLAN", ignoreCase = true)
                    || mSubTypeName.equals("LTE_CA", ignoreCase = true)
                ) {
                    netType = "5"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return netType
    }

    /*
     * 获取android_id
     * 其实就是 Settings.Secure的ANDROID_ID
     */
    private var androidIdCache: String? = null

    /**
     * Looks in three places in order: the in-memory field, then the app cache under key
     * k3tools_androidid, then Settings.Secure. Only a non-empty value is stored in memory or
     * written to the cache, so an empty result is looked up again on every call.
     */
    @JvmStatic
    fun getAndroidId(context: Context?): String {
        if (!androidIdCache.isNullOrEmpty()) {
            return androidIdCache!!
        }

        context ?: return ""

        // The cache read runs only when the field is empty, so a value persisted by an earlier
        // process is used before Settings is queried.
        androidIdCache = K3FileUtils.readAppCache(context, "k3tools_androidid")
        if (!androidIdCache.isNullOrEmpty()) {
            return androidIdCache!!
        }

        androidIdCache = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        if (!androidIdCache.isNullOrEmpty()) {
            K3FileUtils.writeAppCache(context, "k3tools_androidid", androidIdCache)
            return androidIdCache!!
        }

        return ""
    }

    /**
     * 获取mac
     *
     * @param context [Context]
     * @return String
     */
    private var strLoadedMac = false
    /**
     * Holds the lowercased MAC after the first getMac call, or an empty string when no source
     * produced one.
     */
    private var strMacAddr = ""

    @JvmStatic
    fun getMac(context: Context?): String {
        // strLoadedMac is set even when every source fails, so an empty MAC is cached and never
        // retried. A null context returns "" before the flag is set, which leaves a later call
        // free to try again.
        if (!strLoadedMac) {
            if (null == context) return ""
            val mac = when {
                //6.0以下
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                    getWifiMac(
                        context
                    )
                }
                //6.0 <= android < 7.0
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> {
                    readMacFromShell()
                }
                else -> {
                    getInterfaceMac()
                }
            }
            strMacAddr = if (TextUtils.isEmpty(mac)) "" else mac
            // Lowercasing also applies to the uppercased eth0 fallback from readMacFromShell, so
            // callers always get lowercase hex.
            strMacAddr = strMacAddr.lowercase(Locale.getDefault())
            strLoadedMac = true
        }
        return strMacAddr
    }

    /**
     * 读取 /sys/class/net/wlan0/address
     */
    private fun readMacFromShell(): String {
        var macSerial = ""
        try {
            val p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address")
            val ir = InputStreamReader(p.inputStream)
            val input = LineNumberReader(ir)
            try {
                val str = input.readLine()
                // If the file is empty, readLine returns null and trim throws. The outer catch
                // absorbs this and leaves macSerial empty, which triggers the eth0 fallback.
                macSerial = str.trim { it <= ' ' }
            } finally {
                input.close()
                p.destroy()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        if ("" == macSerial) {
            try {
                // substring(0, 17) keeps exactly one colon-separated MAC, which is six hex pairs
                // and five colons, and drops any trailing newline. Shorter content throws and is
                // caught, which returns "".
                return K3FileUtils.loadFileAsString("/sys/class/net/eth0/address")
                    .uppercase(Locale.getDefault()).substring(0, 17)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return macSerial
    }

    /**
     * 获取wifimac
     *
     * @param context [Context]
     * @return String
     */
    private fun getWifiMac(context: Context?): String {
        if (null == context) return ""
        return try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            wifiInfo?.macAddress ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取NetworkInterface的mac
     *
     * @return String
     */
    private fun getInterfaceMac(): String {
        // A SocketException while listing interfaces yields null, and the function then returns
        // "".
        val all: Enumeration<NetworkInterface>? = try {
            NetworkInterface.getNetworkInterfaces()
        } catch (e: SocketException) {
            e.printStackTrace()
            null
        }
        if (null == all) return ""
        while (all.hasMoreElements()) {
            val nif = all.nextElement() ?: continue
            try {
                // Only the interface named wlan0 is considered. The first one whose bytes
                // bytesToString turns into a non-null string is returned, and any other interface
                // is skipped.
                if (nif.name.equals("wlan0", ignoreCase = true)) {
                    val macBytes = nif.hardwareAddress
                    val res = bytesToString(macBytes)
                    if (null != res) return res
                }
            } catch (e: SocketException) {
                e.printStackTrace()
            }
        }
        return ""
    }

    /**
     * 获取TelephonyManager的信息
     *
     * @param context  [Context]
     * @param typeFlag 类型标记
     * @return String
     */
    private fun getTelephonyInfo(context: Context?, typeFlag: Int): String {
        // The flag picks which TelephonyManager property is read. An unknown flag, a thrown
        // exception (for example a missing permission) or a null property all end as "".
        if (null == context) return ""
        var telephonyInfo: String? = ""
        try {
            val tmPhone = context
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyInfo = when (typeFlag) {
                1000 -> tmPhone.deviceId
                2000 -> tmPhone.subscriberId
                3000 -> tmPhone.simSerialNumber
                4000 -> tmPhone.simOperator
                5000 -> tmPhone.simOperatorName
                6000 -> tmPhone.networkOperator
                7000 -> tmPhone.networkOperatorName
                8000 -> tmPhone.deviceSoftwareVersion
                9000 -> tmPhone.line1Number
                else -> ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!TextUtils.isEmpty(telephonyInfo)) {
            return telephonyInfo!!
        }
        return ""
    }

    /**
     * 获取设备的IMEI
     *
     * @param context [Context]
     * @return String
     */
    private var strLoadedDeviceId = false
    /**
     * Starts as "0". After the first lookup it holds the telephony result, which may be empty.
     */
    private var strDeviceId: String = "0"

    @JvmStatic
    fun getDeviceId(context: Context?): String {
        // The loaded flag is set even when the lookup came back empty. A first call with a null
        // context therefore fixes the result at "0" for the life of the process, even if later
        // calls pass a context.
        if (!strLoadedDeviceId) {
            strDeviceId = getTelephonyInfo(
                context, 1000
            )
            strLoadedDeviceId = true
        }
        return if (TextUtils.isEmpty(strDeviceId)) "0" else strDeviceId
    }

    /**
     * 获取imsi
     *
     * @param context [Context]
     * @return String
     */
    private var strLoadedIMSI = false
    /**
     * Caches the subscriber ID the same way strDeviceId does. An empty first result stays empty,
     * and unlike getDeviceId it is returned as "" rather than "0".
     */
    private var strIMSI = ""

    @JvmStatic
    fun getSubscriberId(context: Context?): String {
        if (!strLoadedIMSI) {
            strIMSI = getTelephonyInfo(
                context, 2000
            )
            strLoadedIMSI = true
        }
        return strIMSI
    }

    /**
     * 返回品牌
     *
     * @return String
     */
    @JvmStatic
    fun getBrand(): String {
        return Build.BRAND
    }

    /**
     * 获取厂商
     *
     * @return String
     */
    @JvmStatic
    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

    /**
     * 返回手机型号
     *
     * @return String
     */
    @JvmStatic
    fun getModel(): String {
        return Build.MODEL
    }

    /**
     * 获取Serial Number
     *
     * @return String
     */
    @JvmStatic
    fun getSerialNumber(): String {
        // Calls the hidden static SystemProperties.get(String) by reflection. The receiver passed
        // to invoke is ignored for a static method. A missing class or method, or any other
        // reflection failure, returns "".
        var serial: String? = null
        serial = try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            get.invoke(c, "ro.serialno") as String
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return serial ?: ""
    }


    /**
     * 是否模拟器
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        // The CPU check only runs when EmulatorChecker reports false, so either test alone is
        // enough to return true.
        var result = EmulatorChecker.isEmulator()
        if (!result) {
            result = isX86Cpu()
        }
        return result
    }

    /**
     * 判断是否是 x86 CPU
     */
    @JvmStatic
    fun isX86Cpu(): Boolean {
        var cpuInfo = ""
        try {
            val process = ProcessBuilder("/system/bin/cat", "/proc/cpuinfo").start()
            val sb = java.lang.StringBuffer()
            var readLine: String?
            val responseReader = BufferedReader(InputStreamReader(process.inputStream, "utf-8"))
            try {
                // Lines are appended without separators, so the search below sees all of cpuinfo
                // as one string. It is lowercased so that "Intel" and "AMD" match in any case.
                while (responseReader.readLine().also { readLine = it } != null) {
                    sb.append(readLine)
                }
            } finally {
                responseReader.close()
                process.destroy()
            }
            cpuInfo = sb.toString().lowercase(java.util.Locale.getDefault())
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
            return true
        }
        return false
    }

    /**
     * 是否root了
     */
    @JvmStatic
    fun isRooted(): Boolean {
        // The checks run from cheapest to most expensive and stop at the first hit: build tags
        // containing test-keys, then a Superuser.apk file, then four ways of locating su.
        android.os.Build.TAGS?.apply {
            if (contains("test-keys")) {
                return true
            }
        }

        try {
            if (File("/system/app/Superuser.apk").exists()) {
                return true
            }
        } catch (e: Exception) {
        }

        // Each variant covers a different location or tool for which. Any one that prints a line
        // counts as su being present.
        return runCommandSucceeds("/system/xbin/which su") ||
                runCommandSucceeds("/system/bin/which su") ||
                runCommandSucceeds("which su") ||
                runCommandSucceeds("busybox which su")
    }

    /**
     * Reports true only when the command starts and writes at least one line to stdout. An exec
     * failure or empty output gives false, and the process is destroyed in every case.
     */
    private fun runCommandSucceeds(cmdPath: String): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(cmdPath)
            val inr = BufferedReader(InputStreamReader(process.inputStream))
            inr.readLine() != null
        } catch (e: Exception) {
            false
        } finally {
            process?.destroy()
        }
    }

    /**
     * 获取系统版本
     *
     * @return String
     */
    @JvmStatic
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 是否有网络
     *
     * @param context [Context]
     * @return boolean
     */
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        // Counts a network that is still connecting as connected. A null context or no active
        // network gives false.
        return null != context && (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnectedOrConnecting == true
    }

    /**
     * 获取网络运营商代码（MCC+MNC）
     *
     * @param context [Context]
     */
    @JvmStatic
    fun getNetworkOperator(context: Context?): String {
        return getTelephonyInfo(context, 6000)
    }

    /**
     * 获取运营商类型
     * 返回1： 表示中国移动卡
     * 返回2： 表示中国联通卡
     * 返回3： 表示中国电信卡
     * 返回4： 表示未知或者无卡
     *
     * @param context [Context]
     * @return String
     */
    @JvmStatic
    fun getOperatorType(context: Context?): String {
        if (null == context) return "4"
        // The SIM operator code is MCC followed by MNC. For example, "46001" returns "2", while an
        // unlisted code such as "46011" or an empty code when there is no SIM falls through to
        // "4".
        val imsi = getSimOperator(context)
        if (imsi.isNotEmpty()) {
            when (imsi) {
                "46000", "46002", "46007" -> {
                    return "1"
                }
                "46001", "46006" -> {
                    return "2"
                }
                "46003", "46005" -> {
                    return "3"
                }
            }
        }
        return "4"
    }

    /**
     * 获取SIM卡运营商代码（MCC+MNC）
     *
     * @param context [Context]
     * @return String
     */
    private fun getSimOperator(context: Context?): String {
        return getTelephonyInfo(context, 4000)
    }

    /**
     * 获取连接wifi名称
     *
     * @param context [Context]
     * @return String
     */
    @JvmStatic
    fun getWifiSsid(context: Context?): String {
        // Returns "" unless the Wi-Fi radio is enabled and a Wi-Fi network is connected, as
        // isWifiConnected decides.
        if (null == context || !isWifiConnected(context)) return ""
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var str = wifiManager.connectionInfo.ssid
        if (null != str) {
            // Every double quote is removed, not only the surrounding pair, so a reported
            // "\"Home\"" becomes Home.
            str = str.replace("\"".toRegex(), "")
        }
        return str
    }

    /**
     * 获取本地的IP
     *
     * @param context [Context]
     * @return String
     */
    @JvmStatic
    fun getWifiIp(context: Context?): String {
        if (null == context || !isWifiConnected(context)) return ""
        val wm =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var strIP = ""
        if (isWifiConnected(context)) {
            val wi = wm.connectionInfo
            val i = wi.ipAddress
            // WifiManager reports the address as an int, and 0 means no address has been assigned.
            // Any other value is formatted as a dotted IPv4 string.
            strIP = if (i == 0) {
                ""
            } else {
                Formatter.formatIpAddress(i)
            }
        }
        return strIP
    }

    /**
     * Requires both the Wi-Fi radio to be enabled and the Wi-Fi network to be fully connected.
     * Unlike getNetworkType and isNetworkConnected, a connecting state counts as not connected
     * here.
     */
    private fun isWifiConnected(context: Context?): Boolean {
        if (null == context) return false
        var connected = false
        val wm =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wm.wifiState == WifiManager.WIFI_STATE_ENABLED) {
            val connManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            connected = (mWifi?.isConnected == true)
        }
        return connected
    }

    /**
     * Reads the language of the context's configuration locale, or "" when the context or any link
     * in that chain is null.
     */
    fun getLanguage(context: Context?): String {
        return context?.resources?.configuration?.locale?.language ?: ""
    }

    /**
     * Takes a non-null context, unlike the other functions, and returns the locale's country code
     * or "".
     */
    fun getCountry(context: Context): String {
        return context.resources?.configuration?.locale?.country ?: ""
    }
}
