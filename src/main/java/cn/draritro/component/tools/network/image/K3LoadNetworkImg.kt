/*
 * Shows a remote picture in an ImageView. VolleyRequests downloads it to a cache file, and the
 * file is decoded when the result arrives on the main thread.
 */
package cn.draritro.component.tools.network.image

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.network.volley.K3RequestCallback
import cn.draritro.component.tools.network.volley.K3ResultInfo
import cn.draritro.component.tools.network.volley.VolleyRequests

/**
 * 加载网络图片到 ImageView
 */
object K3LoadNetworkImg {
    /**
     * The picture is fetched through VolleyRequests.downImageFile and set once it arrives; on
     * failure the ImageView keeps what it shows.
     */
    @JvmStatic
    fun loadingImage(context: Context, imageView: ImageView, url: String?) {
        VolleyRequests.downImageFile(context, url, object : K3RequestCallback {
            override fun onResponse(info: K3ResultInfo?) {
                // Only code 0 carries a file path in data; a file that does not decode as a bitmap
                // also gives null and is only logged.
                val bitmap = if (info != null && info.code == 0) BitmapFactory.decodeFile(info.data) else null
                if (bitmap == null) {
                    K3Logger.d("loadingImage failed: $url $info")
                    return
                }
                imageView.setImageBitmap(bitmap)
            }
        })
    }
}
