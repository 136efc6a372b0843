package cn.draritro.component.tools.msa

import android.app.Application

/**
 * MSA SDK 13: the same InitSdk call as K3MdidHandler10.
 */
object K3MdidHandler13 {
    fun init(application: Application, callback: K3MsaInitCallback?) {
        K3MdidHandler10.init(application, callback)
    }
}
