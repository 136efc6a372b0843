/*
 * Builds a diagnostic screen entirely in code and shows device and request details passed in
 * through the launching Intent. It then runs K3NetworkCheckUtils.getNetworkData on the url extra
 * while a loading dialog is shown. When the check reports back, the callback moves to the UI
 * thread and dismisses the dialog. On success it appends one ping-and-traceroute block for the
 * baidu results and one for the k3 results, both read from K3NetworkCheckUtils at that moment.
 * resultLayout and progressDialog are lateinit and assigned in onCreate before the check starts,
 * and that order must be kept.
 */
package cn.draritro.component.tools.network.check

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import cn.draritro.component.tools.device.DeviceInfo
import cn.draritro.component.tools.device.K3DensityUtils
import cn.draritro.component.tools.file.AppInfoUtils
import cn.draritro.component.tools.file.SharedPrefs
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.network.ping.K3PingResult
import cn.draritro.component.tools.network.trace.K3TracerouteResult
import cn.draritro.component.tools.view.dialog.K3CircleProgressLoadingDialog

/**
 * K3网络检测的Activity
 */
class K3NetworkCheckActivity : Activity() {
    /**
     * 进度对话框
     */
    private lateinit var progressDialog: Dialog

    /**
     * 显示结果的布局
     */
    private lateinit var resultLayout: LinearLayout

    /**
     * 关闭界面的监听器
     */
    private val closeListener = View.OnClickListener {
        // Hands this activity to the companion's closeActivity, which finishes it.
        closeActivity(
            this@K3NetworkCheckActivity,
            it
        )
    }

    @SuppressLint("SoonBlockedPrivateApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Only on API level O with a target SDK of O_MR1 or higher, the stored ActivityInfo
        // orientation is reset by reflection and SCREEN_ORIENTATION_BEHIND is requested, both
        // before super.onCreate. Every other case requests portrait and drops the title bar.
        // requestWindowFeature must come before any content is added to the window.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O_MR1) {
            K3Logger.d("fix android 8.0 orientation bug")
            resetScreenOrientation(this)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
            super.onCreate(savedInstanceState)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        // A missing extra is null, and the string templates below then show it as the text null.
        val netType = intent.getStringExtra("net")
        val operator = intent.getStringExtra("operator")
        val account = intent.getStringExtra("userID")
        // guid is a var so that an empty or missing extra can fall back to SharedPrefs.getString2
        // with fuse_guid and guid.
        var guid = intent.getStringExtra("guid")
        if (TextUtils.isEmpty(guid)) {
            guid = SharedPrefs.getString2(this, "fuse_guid", "guid", "")
        }
        val domainDescription = intent.getStringExtra("domainDescription")

        // 根布局
        val rootLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        val rootLayout = LinearLayout(this)
        rootLayout.orientation = LinearLayout.VERTICAL
        // addContentView adds the root alongside any content the window already has, instead of
        // replacing it as setContentView would.
        this.addContentView(rootLayout, rootLayoutParams)

        // 头部的标题布局
        val titleLayout = RelativeLayout(this)
        // The title bar height is 50dp converted to pixels, so it scales with screen density.
        val titleHeight = K3DensityUtils.dip2px(this, 50.0f)
        titleLayout.layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                titleHeight
            )
        titleLayout.setBackgroundColor(Color.rgb(0, 0, 0))
        rootLayout.addView(titleLayout)

        // 标题View
        val titleTextViewParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        titleTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        val titleTextView = TextView(this)
        titleTextView.layoutParams = titleTextViewParams
        titleTextView.textSize = 18.0f
        titleTextView.setTextColor(Color.rgb(255, 255, 255))
        titleTextView.text = "网络检测"
        titleLayout.addView(titleTextView)

        // 关闭按钮
        val closeTextViewParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        closeTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        closeTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL)
        closeTextViewParams.rightMargin = K3DensityUtils.dip2px(this, 20.0f)
        val closeTextView = TextView(this)
        closeTextView.layoutParams = closeTextViewParams
        closeTextView.textSize = 16.0f
        closeTextView.setTextColor(Color.rgb(255, 255, 255))
        closeTextView.text = "关闭"
        titleLayout.addView(closeTextView)
        closeTextView.setOnClickListener(closeListener)

        // 滚动窗口
        val scrollView = ScrollView(this)
        val scrollViewParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        scrollView.layoutParams = scrollViewParams
        rootLayout.addView(scrollView)

        // 请求返回的布局
        resultLayout = LinearLayout(this)
        resultLayout.orientation = LinearLayout.VERTICAL
        val resultLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        resultLayout.layoutParams = resultLayoutParams
        scrollView.addView(resultLayout)

        // 游戏名的布局
        val gameNameTextView = createWeightedTextView("游戏名：" + AppInfoUtils.getAppName(this.applicationContext))
        resultLayout.addView(gameNameTextView)

        // 账号和guid
        val accountGuidLayout = createRow()
        resultLayout.addView(accountGuidLayout)
        accountGuidLayout.addView(createWeightedTextView("账号：$account"))
        accountGuidLayout.addView(createWeightedTextView("guid：$guid"))

        // 系统版本和机型
        val systemVersionModelLayout = createRow()
        resultLayout.addView(systemVersionModelLayout)
        systemVersionModelLayout.addView(createWeightedTextView("系统版本：" + DeviceInfo.getOsVersion()))
        systemVersionModelLayout.addView(createWeightedTextView("机型：" + DeviceInfo.getModel()))

        // 网络类型和运营商
        val netTypeOperationLayout = createRow()
        resultLayout.addView(netTypeOperationLayout)
        netTypeOperationLayout.addView(createWeightedTextView("联网类型：$netType"))
        netTypeOperationLayout.addView(createWeightedTextView("运营商：$operator"))

        // 要诊断的域名
        val domainDescriptionTextView = TextView(this)
        domainDescriptionTextView.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        domainDescriptionTextView.text = "诊断地址：" + domainDescription
        resultLayout.addView(domainDescriptionTextView)

        // 诊断的对话框
        progressDialog = createLoadingDialog()
        progressDialog.show()

        // 开启检测
        startNetworkCheck()
    }

    /**
     * Weight 1 with wrap-content width lets sibling views in a horizontal row split the space left
     * after their text evenly; for example, the account and guid cells get equal shares of that
     * spare width.
     */
    private fun createWeightedTextView(text: String): TextView {
        val textView = TextView(this)
        val textViewParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textViewParams.weight = 1.0f
        textView.layoutParams = textViewParams
        textView.text = text
        return textView
    }

    /**
     * 创建一行布局内容
     * @return
     */
    private fun createRow(): LinearLayout {
        // Horizontal, full width and wrap-content height, so it can hold weighted views side by
        // side.
        val rowLayout = LinearLayout(this)
        rowLayout.orientation = LinearLayout.HORIZONTAL
        val rowLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        rowLayout.layoutParams = rowLayoutParams
        return rowLayout
    }

    /**
     * 创建一个结果栏的text
     * @param text
     * @return
     */
    private fun createResultText(text: String): TextView {
        // Like createWeightedTextView, but with 16sp black text. It is used for the domain and
        // IPv4 cells of each result block.
        val resultTextView = TextView(this)
        val resultTextViewParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        resultTextViewParams.weight = 1.0f
        resultTextView.layoutParams = resultTextViewParams
        resultTextView.textSize = 16.0f
        resultTextView.setTextColor(Color.rgb(0, 0, 0))
        resultTextView.text = text
        return resultTextView
    }

    /**
     * 启动网络检测
     */
    private fun startNetworkCheck() {
        // A missing url extra is passed on as null.
        val url = intent.getStringExtra("url")
        K3NetworkCheckUtils.getNetworkData(url, object : K3NetworkCheckCallback {
            override fun onFinish(result: Boolean) {
                // onFinish is not assumed to arrive on the UI thread, so views and the dialog are
                // touched only inside this Runnable.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // 结束进度条
                        progressDialog.dismiss()

                        // On success both blocks are added in order, baidu first and then k3. A
                        // block whose ping or traceroute result is null is skipped with no
                        // message.
                        if (result) {
                            // 检测完成
                            Toast.makeText(
                                this@K3NetworkCheckActivity,
                                "检测完成，请将检测结果截图发给客服。",
                                Toast.LENGTH_LONG
                            ).show()

                            // 布局并展示百度的诊断结果
                            layoutAndShowNetworkCheckResult(
                                K3NetworkCheckUtils.baiduPingResult,
                                K3NetworkCheckUtils.baiduTracerouteResult
                            )

                            // 布局并展示K3的诊断结果
                            layoutAndShowNetworkCheckResult(
                                K3NetworkCheckUtils.k3PingResult,
                                K3NetworkCheckUtils.k3TracerouteResult
                            )
                        } else {
                            // 检测失败
                            Toast.makeText(this@K3NetworkCheckActivity, "检测失败。", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                })
            }
        })
    }

    /**
     * 布局和展示网络检测的结果
     * @param pingResult
     * @param tracerouteResult
     */
    private fun layoutAndShowNetworkCheckResult(
        pingResult: K3PingResult?,
        tracerouteResult: K3TracerouteResult?
    ) {
        // Both results are required; if either is null, nothing is added for that target.
        if (pingResult == null || tracerouteResult == null) {
            return
        }

        // 诊断内容
        val checkDeviceLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // These margins are raw pixels, not dp, unlike the title bar sizes.
        checkDeviceLayoutParams.topMargin = 5
        val checkDeviceLayout = LinearLayout(this)
        checkDeviceLayout.orientation = LinearLayout.HORIZONTAL
        checkDeviceLayout.layoutParams = checkDeviceLayoutParams
        resultLayout.addView(checkDeviceLayout)

        // 诊断域名
        val domainDescriptionTextView =
            createResultText("诊断地址：" + pingResult.domain + " ")
        checkDeviceLayout.addView(domainDescriptionTextView)

        // IPV4
        val ipv4TextView = createResultText("IPv4：" + pingResult.ipv4)
        checkDeviceLayout.addView(ipv4TextView)

        // Ping的结果
        val pingTextView = TextView(this)
        val pingTextViewParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        pingTextView.layoutParams = pingTextViewParams
        pingTextView.text = "Ping"
        // Each block adds, in order, a domain and IPv4 row, a Ping heading, a row of three delays
        // and the loss, a TraceRoute heading and the hop list.
        resultLayout.addView(pingTextView)

        // Ping的结果布局
        val pingResultLayout = createRow()
        resultLayout.addView(pingResultLayout)

        // MaxDelay
        val maxDelayTextView = createWeightedTextView("最大延迟：" + pingResult.maxDelay + "ms")
        pingResultLayout.addView(maxDelayTextView)

        // Min Delay
        val minDelayTextView = createWeightedTextView("最小延迟：" + pingResult.minDelay + "ms")
        pingResultLayout.addView(minDelayTextView)

        // Avg Delay
        val avgDelayTextView = createWeightedTextView("平均延迟：" + pingResult.avgDelay + "ms")
        pingResultLayout.addView(avgDelayTextView)

        // Loss
        val lossTextView = createWeightedTextView("丢包率：" + pingResult.lossPercent)
        pingResultLayout.addView(lossTextView)

        // TraceRoute的内容
        val traceRouteStringBuilder = StringBuilder()
        // Each hop becomes one line; for example, hop 3 with delay 12 prints 3 | routeIp | 12ms |
        // followed by a newline.
        for (result in tracerouteResult.nodeResults) {
            val hop = result.hop
            val routeIp = result.routeIp
            val delay = result.delay
            traceRouteStringBuilder.append(hop).append(" | ").append(routeIp).append(" | ")
                .append(delay).append("ms").append(" | ").append("\n")
        }
        val traceRouteTextView = TextView(this)
        traceRouteTextView.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        traceRouteTextView.text = "TraceRoute"
        resultLayout.addView(traceRouteTextView)

        val traceRouteResultTextView = TextView(this)
        val traceRouteResultParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        traceRouteResultParams.leftMargin = 10
        traceRouteResultTextView.layoutParams = traceRouteResultParams
        resultLayout.addView(traceRouteResultTextView)
        // The text is set after the view is attached. An empty nodeResults list leaves this view
        // blank under the TraceRoute heading.
        traceRouteResultTextView.text = traceRouteStringBuilder.toString()
    }

    /**
     * Builds the dialog that shows the waiting message. It is stored in progressDialog and
     * dismissed only from the check callback.
     */
    private fun createLoadingDialog(): K3CircleProgressLoadingDialog {
        val builder = K3CircleProgressLoadingDialog.Builder(this)
        builder.setMessage("正在检测中，请稍等...", 15, intArrayOf(0xFF, 0xFF, 0xFF, 0xFF))
        builder.hasMessage(true)
        return builder.build()
    }

    companion object {
        /**
         * 关闭界面
         * @param activity activity实例
         * @param view view实例
         */
        private fun closeActivity(activity: K3NetworkCheckActivity, view: View?) {
            activity.finish()
        }
    }

    /**
     * Android 8 的兼容
     */
    @SuppressLint("SoonBlockedPrivateApi")
    private fun resetScreenOrientation(activity: Activity): Boolean {
        try {
            val mActivityInfo = Activity::class.java.getDeclaredField("mActivityInfo")
            mActivityInfo.isAccessible = true
            val activityInfo = mActivityInfo[activity] as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            mActivityInfo.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
