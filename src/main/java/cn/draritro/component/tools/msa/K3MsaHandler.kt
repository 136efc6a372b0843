/*
 * Prepares and starts the miitmdid SDK for an Application. initApplication loads the native
 * msaoaidsec library only when a certificate asset exists. init picks a handler by the code that
 * oaidVersion derives from reflection on MdidSdkHelper's declared fields and on whether the
 * CertChecker and InfoCode classes load. Codes 10 and 13 run K3JLibraryHandler.init first. The
 * companion keeps a lazily created shared instance and the oaid, vaid and aaid strings, which any
 * caller may read or overwrite.
 */
package cn.draritro.component.tools.msa

import android.app.Application
import android.text.TextUtils
import android.util.Log

class K3MsaHandler {
    /**
     * 初始化Application
     * 存在证书文件时加载MSA的安全库
     * @param application
     */
    fun initApplication(application: Application?) {
        if (application == null) {
            return
        }

        var hasCertFile = false
        try {
            // The asset is named after the package with a .cert.pem suffix. It is only probed for
            // existence and closed at once; a missing file throws and leaves hasCertFile false.
            application.assets.open(application.packageName + ".cert.pem").close()
            hasCertFile = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The native library is loaded only after the asset probe succeeds. loadLibrary reports
        // failure with Errors such as UnsatisfiedLinkError, which is why Error is caught here
        // rather than Exception.
        if (hasCertFile) {
            try {
                System.loadLibrary("msaoaidsec")
                Log.v("kkk_tools", "加载MSA的libmsaoaidsec.so文件, version : 1.1.0")
            } catch (error: Error) {
                error.printStackTrace()
            }
        }
    }

    /**
     * 初始化MSA
     * @param application
     * @param callback
     */
    fun init(application: Application?, callback: K3MsaInitCallback?) {
        if (application == null) {
            return
        }

        when (oaidVersion) {
            10 -> {
                K3JLibraryHandler.init(application)
                K3MdidHandler10.init(application, callback)
            }
            13 -> {
                K3JLibraryHandler.init(application)
                K3MdidHandler13.init(application, callback)
            }
            // Codes 25 and 110 start their handlers without calling K3JLibraryHandler.init.
            25 -> K3MdidHandler25.init(application, callback)
            110 -> K3MdidHandler110.init(application, callback)
            else -> {
            }
        }
    }

    /**
     * 获取OAID的版本号
     * @return
     */
    val oaidVersion: Int
        get() {
            // If MdidSdkHelper is missing, that is an Exception and the result is 13, as it is
            // when newInstance fails; a LinkageError gives 25. Otherwise the fields decide:
            // _OuterIsOk gives 13, a matching sdk_date gives 25 and stops the scan, and neither
            // gives 10. If CertChecker is available, 110 overrides all of these.
            var version = 13
            try {
                val mdidHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
                var sdkVersion = 10
                for (field in mdidHelperClass.declaredFields) {
                    if (TextUtils.equals("_OuterIsOk", field.name)) {
                        sdkVersion = 13
                    } else if (TextUtils.equals("sdk_date", field.name)) {
                        field.isAccessible = true
                        if (TextUtils.equals(
                                "20200702",
                                field[mdidHelperClass.newInstance()] as String
                            )
                        ) {
                            sdkVersion = 25
                            break
                        }
                    }
                }

                return if (isCertCheckerAvailable) 110 else sdkVersion
            } catch (e: Error) {
                e.printStackTrace()
                version = 25
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return version
        }

    /**
     * 检测CertChecker
     * @return
     */
    private val isCertCheckerAvailable: Boolean
        /**
         * True only when both classes load. ClassNotFoundException is ignored silently, while
         * other Errors are printed.
         */
        private get() {
            var isAvailable = false
            try {
                Class.forName("com.bun.miitmdid.core.CertChecker")
                Class.forName("com.bun.miitmdid.core.InfoCode")
                isAvailable = true
            } catch (error: Error) {
                error.printStackTrace()
            } catch (error: ClassNotFoundException) {
            }
            return isAvailable
        }

    companion object {
        @JvmStatic
        var vaid = ""

        @JvmStatic
        var aaid = ""
        private var instance: K3MsaHandler? = null

        @JvmStatic
        fun get(): K3MsaHandler {
            if (instance == null) {
                instance = K3MsaHandler()
            }
            return instance!!
        }

        @JvmStatic
        var oaid = ""

        /**
         * 设置OAID
         * @param appOAID
         */
        @JvmStatic
        fun setOAID(appOAID: String?) {
            if (appOAID == null) {
                return
            }

            this.oaid = appOAID
        }
    }
}
