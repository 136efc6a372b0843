/*
 * Passes the app's certificate, read as text from the asset named after the package, to
 * MdidSdkHelper.InitCert by reflection, then continues with the InitSdk path of K3MdidHandler10.
 */
package cn.draritro.component.tools.msa

import android.app.Application

/**
 * MSA SDK 110 wants the app's certificate (asset <package>.cert.pem) given through
 * MdidSdkHelper.InitCert before InitSdk.
 */
object K3MdidHandler110 {
    fun init(application: Application, callback: K3MsaInitCallback?) {
        try {
            val cert = application.assets.open(application.packageName + ".cert.pem")
                .bufferedReader().use { it.readText() }
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
                .getMethod("InitCert", android.content.Context::class.java, String::class.java)
                .invoke(null, application, cert)
        } catch (e: Throwable) {
            callback?.error(-1, e.toString())
            // A missing asset or a failed InitCert call skips InitSdk entirely.
            return
        }
        K3MdidHandler10.init(application, callback)
    }
}
