package cn.draritro.component.tools.setting

import android.content.Context
import cn.draritro.component.tools.file.SharedPrefs
import cn.draritro.component.tools.log.K3Logger

/**
 * The host model the fuse SDK talks to (1 demo, 2 online, 3 majia, 4 test). ipModel is the model
 * of this run, fixed at start-up; setHost only stores a model, which the next start-up reads
 * through getHost.
 */
object K3Host {
    @JvmField
    var ipModel: Int = 2

    @JvmStatic
    fun getHost(context: Context?): Int {
        return SharedPrefs.getInt2(context, "k3_host", "ip_model", 2)
    }

    @JvmStatic
    fun setHost(context: Context?, model: Int) {
        SharedPrefs.putInt(context, "k3_host", "ip_model", model)
        K3Logger.d("host model $model stored, used from the next start")
    }
}
