/*
 * Holds the settings given to K3DataClient.init, built through the nested Builder. Each Builder
 * field starts at a default, and chained setters override it. build then copies the current values
 * into a new K3DataConfig, so later setter calls do not change a config already built.
 */
package cn.draritro.apm.datasdk

import android.content.Context
import android.text.TextUtils

import cn.draritro.apm.datasdk.entity.PackageInfo

/**
 * packetDirPath is the only var property, so it can still be reassigned after build.
 */
class K3DataConfig(
    val context: Context?,
    val packageInfo: PackageInfo?,
    val debug: Boolean,
    val debugTag: String,
    val realTimeSendQueueMaxSize: Int,
    val realTimeSendThreadCount: Int,
    val logQueueMaxSize: Int,
    var packetDirPath: String?,
    val packetFileName: String?
) {
    class Builder {
        private var mContext: Context? = null
        private var mPackageInfo: PackageInfo? = null
        private var mDebug = false
        private var mDebugTag = "DataSdk"
        private var mRealTimeSendQueueMaxSize = 500
        private var mRealTimeSendThreadCount = 1
        private var mLogQueueMaxSize = 200
        /**
         * This stays null unless setPacketDirPath is called, because no default directory is
         * chosen here.
         */
        private var mPacketDirPath: String? = null
        private var mPacketFileName: String? = "runlog"
        fun setContext(context: Context?): Builder {
            mContext = context
            return this
        }

        fun setPackageInfo(packageInfo: PackageInfo?): Builder {
            mPackageInfo = packageInfo
            return this
        }

        fun setDebug(debug: Boolean): Builder {
            mDebug = debug
            return this
        }

        fun setDebugTag(debugTag: String): Builder {
            mDebugTag = debugTag
            return this
        }

        /**
         * The numeric setters do no range check, so zero or negative values pass straight into the
         * config.
         */
        fun setRealTimeSendQueueMaxSize(queueMaxSize: Int): Builder {
            mRealTimeSendQueueMaxSize = queueMaxSize
            return this
        }

        fun setRealTimeSendThreadCount(threadCount: Int): Builder {
            mRealTimeSendThreadCount = threadCount
            return this
        }

        fun setLogQueueMaxSize(logQueueMaxSize: Int): Builder {
            mLogQueueMaxSize = logQueueMaxSize
            return this
        }

        /**
         * Unlike setPacketFileName, this accepts null or empty input and stores it as given.
         */
        fun setPacketDirPath(packetDirPath: String?): Builder {
            mPacketDirPath = packetDirPath
            return this
        }

        fun setPacketFileName(packetFileName: String?): Builder {
            // A null or empty name is ignored and the previous value is kept, so
            // setPacketFileName("") leaves runlog in place.
            if (!TextUtils.isEmpty(packetFileName)) {
                mPacketFileName = packetFileName
            }
            return this
        }

        fun build(): K3DataConfig {
            return K3DataConfig(
                mContext, mPackageInfo, mDebug, mDebugTag, mRealTimeSendQueueMaxSize, mRealTimeSendThreadCount, mLogQueueMaxSize, mPacketDirPath, mPacketFileName
            )
        }
    }
}
