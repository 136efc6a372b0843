package cn.draritro.component.tools.network.download

/**
 * 文件下载的监听，FileDownload 在主线程回调
 */
interface OnDownloadListener {
    /** 开始下载，fileSize 为文件大小（未知时 -1） */
    fun start(fileSize: Long)

    /** 下载中：已下载字节数和百分比 */
    fun downloading(currentProgress: Long, percentProgress: Int)

    /** 下载完成，filePath 为文件路径 */
    fun end(filePath: String)

    /** 下载出错 */
    fun error(message: String)
}
