package cn.draritro.component.tools.msa

import android.app.Application
import cn.draritro.component.tools.log.K3LogMode
import cn.draritro.component.tools.log.K3Logger
import java.lang.reflect.Proxy

/**
 * Reads the device ids through the MSA SDK (MdidSdkHelper.InitSdk), reached by reflection
 * because the SDK ships with the game, not with this SDK. The ids go to K3MsaHandler. The
 * listener type is taken from InitSdk's own signature, so the same path serves every SDK version
 * that K3MsaHandler tells apart.
 */
object K3MdidHandler10 {
    fun init(application: Application, callback: K3MsaInitCallback?) {
        try {
            val helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
            val initSdk = helperClass.methods.first { it.name == "InitSdk" && it.parameterTypes.size == 3 }
            val listenerType = initSdk.parameterTypes[2]
            val listener = Proxy.newProxyInstance(listenerType.classLoader, arrayOf(listenerType)) { proxy, method, args ->
                when (method.name) {
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args?.get(0)
                    "toString" -> "K3MdidListener"
                    else -> {
                        onIds(args?.firstOrNull { it != null && hasIdGetter(it) }, callback)
                        null
                    }
                }
            }
            val code = initSdk.invoke(null, application, true, listener)
            K3Logger.d(K3LogMode.INIT, "MSA InitSdk code: $code")
        } catch (e: Throwable) {
            callback?.error(-1, e.toString())
        }
    }

    private fun hasIdGetter(supplier: Any): Boolean {
        return supplier.javaClass.methods.any { it.name == "getOAID" }
    }

    private fun readId(supplier: Any, getter: String): String {
        return try {
            supplier.javaClass.getMethod(getter).invoke(supplier) as String? ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    private fun onIds(supplier: Any?, callback: K3MsaInitCallback?) {
        if (supplier == null) {
            callback?.error(-2, "MSA gave no id supplier")
            return
        }
        val oaid = readId(supplier, "getOAID")
        K3MsaHandler.setOAID(oaid)
        K3MsaHandler.vaid = readId(supplier, "getVAID")
        K3MsaHandler.aaid = readId(supplier, "getAAID")
        callback?.success("oaid: $oaid")
    }
}
