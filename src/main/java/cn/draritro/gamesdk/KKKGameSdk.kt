/*
 * Public facade that game code calls for application setup, login, payment, role reporting,
 * lifecycle forwarding and assorted pages, forwarding almost every call to SdkCore. Most user
 * actions are wrapped in small Runnable tasks and handed to K3MainThreadExecutor, so the SdkCore
 * work happens when the executor runs them, not inside the caller's frame. Instance fields keep
 * the cached process name and the timestamps that throttle repeated login, re-login and charge
 * calls, while the companion keeps the single instance and a process-wide flag recording whether
 * beforeInit has already been started. Application-level setup expects attachBaseContext before
 * initApplication, and init runs beforeInit first on its first call.
 */
package cn.draritro.gamesdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import cn.draritro.component.tools.debug.K3DebugHelper
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3LogIDUtils
import cn.draritro.component.tools.log.K3LogMode
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.log.K3RunLogManager
import cn.draritro.component.tools.permission.K3PermissionUtils
import cn.draritro.component.tools.permission.K3PermissionsGrantActivity
import cn.draritro.component.tools.setting.K3Host
import cn.draritro.component.tools.thread.K3MainThreadExecutor
import cn.draritro.component.tools.view.toast.K3ToastUtils
import cn.draritro.gamesdk.api.PermissionCallBack
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo
import cn.draritro.gamesdk.base.entity.KKKGameRoleData
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo
import cn.draritro.gamesdk.base.entity.SdkChannelSplash
import cn.draritro.gamesdk.base.inter.IResponse
import cn.draritro.gamesdk.base.inter.KKKGameCallBack
import cn.draritro.gamesdk.base.util.FuseSelfCheckUtil
import cn.draritro.gamesdk.base.util.PermissionUtil
import cn.draritro.gamesdk.entry.CommonEvent
import cn.draritro.gamesdk.framework.ErrorHandlerManager
import cn.draritro.gamesdk.framework.PushManager
import cn.draritro.gamesdk.framework.SdkCore
import org.json.JSONException

/**
 * 游戏sdk
 */
class KKKGameSdk private constructor() {

    /**
     * Resolved once by whichever of attachBaseContext or initApplication runs first, then reused
     * by both to tell the main process apart from secondary ones.
     */
    private var processName: String? = null
    /**
     * Wall-clock milliseconds of the last accepted login; starting at 0 means the first call
     * always passes the 5 second gate. reLogin also reads it, so a reLogin is refused for 5
     * seconds after a login.
     */
    private var lastLoginTime: Long = 0L
    /**
     * Wall-clock milliseconds of the last accepted reLogin, read only by reLogin's own 5 second
     * gate.
     */
    private var lastReLoginTime: Long = 0L
    /**
     * Wall-clock milliseconds of the last accepted charge, used for the 1 second gate in charge.
     */
    private var lastChargeTime: Long = 0L
    /**
     * Holds the most recently created splash dialog so hideSplashPage can dismiss it; each
     * showSplashPage call replaces it.
     */
    private var splashDialog: SplashDialog? = null

    companion object {

        /**
         * Created lazily by getOrCreateInstance and then kept for the life of the process.
         */
        private var instance: KKKGameSdk? = null

        /**
         * Set to true by InitRunnable before it calls beforeInit, so only the first init call runs
         * beforeInit. Calling beforeInit directly does not change this flag.
         */
        private var beforeInitFlag = false

        /**
         * Does no locking of its own; callers reach it through the synchronized getInstance.
         */
        private fun getOrCreateInstance(): KKKGameSdk {
            if (null == instance) {
                instance = KKKGameSdk()
            }

            return instance!!
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): KKKGameSdk {
            return getOrCreateInstance()
        }

        @JvmStatic
        fun isBeforeInited(): Boolean {
            return beforeInitFlag
        }

        @JvmStatic
        fun setBeforeInited(beforeInited: Boolean) {
            beforeInitFlag = beforeInited
        }
    }

    //--------------------------------------接口--------------------------------------

    /**
     * 游戏application初始化
     */
    fun initApplication(application: Application) {
        // With the privacy flag stored, the method sets up WebView in secondary processes and
        // stops there. Only the main process reaches SdkCore init. With no flag stored, the
        // process check is skipped and init runs in every process.
        logCall("initApplication")

        if (K3FileHelper.getBoolFromSp(application,
                "dialog_yinsi_is_agree",
                "is_agree")) {

            if (processName == null) {
                processName = K3FileHelper.getProcessName(application)
            }

            // WebView.setDataDirectorySuffix exists from Android P. It gives each secondary
            // process its own WebView data directory, and it only works if called before that
            // process first uses WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    if (application.packageName != processName) {
                        logCall("android p 设置webview 不同的目录")
                        WebView.setDataDirectorySuffix(processName ?: "")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A process name that cannot be resolved counts as secondary, so SdkCore is not
            // initialised in that case.
            if (processName == null ||
                processName != application.packageName) {
                logCall("initApplication拦截")
                return
            }
        }

        SdkCore.getInstance().init(application)

        FuseSelfCheckUtil.invokeCheckLifeCycle(FuseSelfCheckUtil.FUSE_LIFE_CYCLE_APP_CREATE);
    }

    /**
     * 基类初始化
     */
    fun attachBaseContext(application: Application, baseContext: Context) {

        // The debug flag and run-log context are set before the process check below, so they apply
        // in every process, including ones that return early.
        logCall("attachBaseContext")

        K3Logger.LOG_DEBUG = K3DebugHelper.isOwnDebug(application)

        K3RunLogManager.setContext(baseContext)

        if (K3FileHelper.getBoolFromSp(baseContext,
                "dialog_yinsi_is_agree",
                "is_agree")) {

            if (processName == null) {
                processName = K3FileHelper.getProcessName(baseContext)
            }

            // Same rule as initApplication: once privacy consent is stored, only the process whose
            // name equals the package name goes on to attach SdkCore and run the self-checks.
            if (processName == null ||
                processName != baseContext.packageName) {
                logCall("attachBaseContext拦截")
                return
            }
        }

        K3LogIDUtils.resetActionId()

        SdkCore.getInstance().attach(application, baseContext)

        FuseSelfCheckUtil.invokeChecking(baseContext)
        FuseSelfCheckUtil.invokeCheckManifest(baseContext)
        FuseSelfCheckUtil.invokeCheckLifeCycle(FuseSelfCheckUtil.FUSE_LIFE_CYCLE_APP_ATTACH_BASE_CONTEXT);
    }

    /**
     * 显示启动界面
     */
    fun initWelcomeActivity(activity: Activity, response: IResponse<SdkChannelSplash?>?) {
        logCall("initWelcomeActivity")
        SdkCore.getInstance().initWelcomeActivity(activity, response)
    }

    fun beforeInit(activity: Activity, response: IResponse<String?>) {
        logCall("beforeInit")
        SdkCore.getInstance().beforeInit(activity, response)
    }

    /**
     * Posts the work instead of running it inline; InitRunnable decides whether beforeInit must
     * run first.
     */
    fun init(activity: Activity, gameInitInfo: KKKGameInitInfo, back: KKKGameCallBack) {
        K3MainThreadExecutor.execute(InitRunnable(activity, gameInitInfo, back, this))
    }

    class InitRunnable(private val activity: Activity,
                       private val gameInitInfo: KKKGameInitInfo,
                       private val back: KKKGameCallBack,
                       private val sdk: KKKGameSdk)
        : Runnable {
        /**
         * First run: sets the flag, then calls beforeInit and starts SdkCore init only from the
         * callback, whatever code it reports. Later runs skip beforeInit and init straight away.
         */
        override fun run() {
            if (isBeforeInited()) {
                K3Logger.d(K3LogMode.INIT, "KKKGameSdk init...")
                SdkCore.getInstance().init(activity, gameInitInfo, back)
            } else {
                setBeforeInited(true)
                sdk.beforeInit(activity,
                    object : IResponse<String?> {
                        override fun onResponse(code: Int, msg: String, t: String?) {
                            K3Logger.d(K3LogMode.INIT, "KKKGameSdk init...")
                            SdkCore.getInstance().init(activity, gameInitInfo, back)
                        }
                    })
            }

            // Runs as soon as init has been started or beforeInit has been called; it does not
            // wait for the beforeInit callback.
            FuseSelfCheckUtil.invokeCheckLifeCycle(FuseSelfCheckUtil.FUSE_LIFE_CYCLE_CREATE);
        }
    }

    fun login(activity: Activity) {
        logCall("login")
        // Drops the call if the last accepted login was under 5000 ms ago. Example: accepted at
        // t=10000, called again at t=13000, gap 3000 < 5000, so only a log line is written.
        if (System.currentTimeMillis() - lastLoginTime < 5 * 1000) {
            logCall("调用登录间隔太快")
            return
        }
        lastLoginTime = System.currentTimeMillis()
        K3Logger.d(K3LogMode.LOGIN_REGISTER,
            "login：当前融合版本" + getFuseVersion() + "，当前sdk版本" + getSdkVersion())
        // The versions are logged at call time, but the permission request and SdkCore login
        // happen later, inside LoginTask.
        K3MainThreadExecutor.execute(LoginTask(activity))
    }

    /**
     * 重启登录
     */
    fun reLogin(activity: Activity) {
        logCall("reLogin")
        // Two gates. A reLogin within 5 seconds of an accepted login is refused, and so is one
        // within 5 seconds of the previous accepted reLogin. A reLogin does not update
        // lastLoginTime.
        if (System.currentTimeMillis() - lastLoginTime < 5 * 1000) {
            logCall("刚调了login，调用reLogin不能间隔太快")
            return
        }
        if (System.currentTimeMillis() - lastReLoginTime < 5 * 1000) {
            logCall("调用切换账号登录间隔太快")
            return
        }
        K3LogIDUtils.resetActionId()
        lastReLoginTime = System.currentTimeMillis()
        K3MainThreadExecutor.execute(ReLoginTask(activity))
    }

    /**
     * 校验更新用户数据
     */
    fun checkUserInfo(activity: Activity, userInfo: KKKGameUserInfo) {
        logCall("checkUserInfo")
        K3MainThreadExecutor.execute(CheckUserInfoTask(activity, userInfo))
    }

    /**
     * 充值
     */
    fun charge(activity: Activity, chargeInfo: KKKGameChargeInfo) {
        logCall("charge")
        // 1 second gate. A repeat charge at 600 ms after the last accepted one shows a toast and
        // returns without resetting the action id or posting a task.
        if (System.currentTimeMillis() - lastChargeTime < 1 * 1000) {
            K3ToastUtils.showLong(activity, "操作过于频繁")
            logCall("调用充值接口间隔太快")
            return
        }
        K3LogIDUtils.resetActionId()
        lastChargeTime = System.currentTimeMillis()
        // The full chargeInfo is logged only for own-debug builds. The parameter self-check runs
        // in every case, before the task is posted.
        val ownDebug: Boolean = K3DebugHelper.isOwnDebug(activity)
        FuseSelfCheckUtil.invokeCheckChargeParam(chargeInfo)
        if (ownDebug) {
            K3Logger.d(K3LogMode.PAY, "chargeInfo:$chargeInfo")
        }
        K3MainThreadExecutor.execute(ChargeTask(activity, chargeInfo))
    }

    /**
     * 是否存在退出视图
     */
    fun hasExitView(activity: Activity): Boolean {
        logCall("hasExitView")
        // Unlike most calls, this one is answered synchronously by SdkCore rather than posted as a
        // task.
        return SdkCore.getInstance().hasExitView(activity)
    }

    /**
     * 显示退出界面
     */
    fun showExitView(activity: Activity) {
        logCall("showExitView")
        K3LogIDUtils.resetActionId()
        K3MainThreadExecutor.execute(ExitViewTask(activity))
    }

    /**
     * 角色登录上报
     */
    fun roleLogin(activity: Activity, roleData: KKKGameRoleData) {
        logCall("roleLogin")
        // Defaults are filled before the self-check, so the check sees "0" instead of empty
        // fields. The same mutated object is captured by the task.
        val roleInfo: KKKGameRoleData = fillRoleDefaults(roleData)
        FuseSelfCheckUtil.invokeCheckRoleParam(roleInfo)
        K3MainThreadExecutor.execute(RoleLoginTask(activity, roleInfo))
    }

    /**
     * 角色创建上报
     */
    fun roleCreate(activity: Activity, roleData: KKKGameRoleData) {
        logCall("roleCreate")
        val roleInfo: KKKGameRoleData = fillRoleDefaults(roleData)
        FuseSelfCheckUtil.invokeCheckRoleParam(roleInfo)
        K3MainThreadExecutor.execute(RoleCreateTask(activity, roleInfo))
    }

    /**
     * 角色升级上报
     */
    fun roleLevelUpdate(activity: Activity, roleData: KKKGameRoleData) {
        logCall("roleLevelUpdate")
        val roleInfo: KKKGameRoleData = fillRoleDefaults(roleData)
        FuseSelfCheckUtil.invokeCheckRoleParam(roleInfo)
        K3MainThreadExecutor.execute(RoleLevelUpdateTask(activity, roleInfo))
    }

    /**
     * 显示用户中心
     */
    fun showPersonView(activity: Activity) {
        logCall("showPersonView")
        K3LogIDUtils.resetActionId()
        K3MainThreadExecutor.execute(PersonViewTask(activity))
    }

    /**
     * 获取当前用户id
     */
    fun getCurrentUserId(activity: Activity): String {
        return ""
    }


    /**
     * 生命周期回调
     */
    fun onStart(activity: Activity) {
        // The lifecycle methods below only log and forward the callback to SdkCore. onResume also
        // runs a lifecycle self-check, and onDestroy also resets the action id.
        logCall("onStart")
        SdkCore.getInstance().onStart(activity)
    }

    fun onRestart(activity: Activity) {
        logCall("onRestart")
        SdkCore.getInstance().onRestart(activity)
    }

    fun onPause(activity: Activity) {
        logCall("onPause")
        SdkCore.getInstance().onPause(activity)
    }

    fun onResume(activity: Activity) {
        logCall("onResume")
        SdkCore.getInstance().onResume(activity)

        FuseSelfCheckUtil.invokeCheckLifeCycle(FuseSelfCheckUtil.FUSE_LIFE_CYCLE_RESUME);
    }

    fun onStop(activity: Activity) {
        logCall("onStop")
        SdkCore.getInstance().onStop(activity)
    }

    fun onWindowFocusChanged() {
        logCall("onWindowFocusChanged")
        // Always passes false; the real focus state is not taken as a parameter.
        SdkCore.getInstance().onWindowFocusChanged(false)
    }

    fun onDestroy(activity: Activity) {
        logCall("onDestroy")
        K3LogIDUtils.resetActionId()
        SdkCore.getInstance().onDestroy(activity)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logCall("onActivityResult")
        SdkCore.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    fun onNewIntent(intent: Intent) {
        logCall("onNewIntent")
        SdkCore.getInstance().onNewIntent(intent)
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        logCall("onConfigurationChanged")
        // A null configuration throws NullPointerException here instead of reaching SdkCore.
        SdkCore.getInstance().onConfigurationChanged(newConfig!!)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                   grantResults: IntArray) {
        logCall("onRequestPermissionsResult")
        // Boxes the primitive results into a same-length Array<Int?> for SdkCore, keeping order.
        // For example, [0, -1] becomes [0, -1], and an empty array stays empty.
        val integerGrantResults: Array<Int?> = arrayOfNulls(grantResults.size)
        for (index in grantResults.indices) {
            integerGrantResults[index] = grantResults[index]
        }

        SdkCore.getInstance().onRequestPermissionsResult(requestCode, permissions, integerGrantResults)
    }

    /**
     * 获取渠道code
     */
    fun getPackageId(context: Context): String {
        logCall("getPackageId")
        return SdkCore.getInstance().getPackageId(context)
    }

    /**
     * 获取渠道包id
     */
    fun getDeployId(context: Context): Int {
        logCall("getDeployId")
        return SdkCore.getInstance().getDeployId(context)
    }

    /**
     * 跳转到客服界面
     */
    fun openGmPage(context: Context?) {
        K3Logger.d("KKKGameSdk openGmPage")
        K3LogIDUtils.resetActionId()
        // As with the other Context? entry points, a null context throws NullPointerException
        // before SdkCore is called.
        SdkCore.getInstance().openGmPage(context!!)
    }

    /**
     * 跳转到前台网页隐私页面
     *
     * 已弃用
     *
     * 调用openAgreementView代替
     */
    @Deprecated(message = "已弃用", replaceWith = ReplaceWith("调用openAgreementView代替"))
    fun openPrivacy(context: Context?) {
        K3Logger.d("KKKGameSdk openPrivacy")
        SdkCore.getInstance().openPrivacy(context!!)
    }

    /**
     * 显示协议界面
     */
    fun openAgreementView(context: Context?, typeValue: Long) {
        K3Logger.d("KKKGameSdk openAgreementView $typeValue")
        SdkCore.getInstance().openAgreementView(context!!, typeValue)
    }

    /**
     * 显示实名认证界面
     */
    fun openRealNamePage(context: Context?, forceCertification: Int) {
        logCall("openRealNamePage")
        K3LogIDUtils.resetActionId()
        SdkCore.getInstance().openRealNamePage(context!!, forceCertification)
    }

    /**
     * 检查手机绑定状态
     */
    fun checkBindPhoneState(): Boolean {
        logCall("checkBindPhoneState")
        // Returns SdkCore's needCertificationNow result as is.
        return SdkCore.getInstance().needCertificationNow()
    }

    /**
     * 申请权限
     */
    @JvmOverloads
    fun checkPermission(activity: Activity, permissions: Array<String>?, back: PermissionCallBack,
                        tip: String = "") {
        K3Logger.d("KKKGameSdk checkPermission")
        PermissionUtil.applyPermissionWithTips(activity, permissions, back, tip)
    }

    @Deprecated(message = "", replaceWith = ReplaceWith(expression = ""))
    fun shouldShowRequestPermissionRationaleCompat(activity: Activity, permission: String): Boolean {
        logCall("shouldShowRequestPermissionRationaleCompat")
        return K3PermissionsGrantActivity.shouldShowRequestPermissionRationaleCompat(activity, permission)
    }

    /**
     * 跳转到设置界面
     */
    @Deprecated(message = "", replaceWith = ReplaceWith(expression = ""))
    fun goToSettingPage(activity: Activity) {
        logCall("goToSettingPage")
        K3PermissionUtils.goSetting(activity)
    }

    fun changeHostDemo(activity: Activity) {
        logCall("changeHostDemo")
        // The change-host methods differ only in the integer passed to K3Host.setHost for the
        // given activity.
        K3Host.setHost(activity, 1)
    }


    fun changeHostTest(activity: Activity) {
        logCall("changeHostTest")
        K3Host.setHost(activity, 4)
    }

    fun changeHostOnline(activity: Activity) {
        logCall("changeHostOnline")
        K3Host.setHost(activity, 2)
    }

    /**
     * JvmOverloads gives Java callers an overload without back, which then passes null. The result
     * is whatever SdkCore returns for the named function.
     */
    @JvmOverloads
    fun extendFunctionExecute(activity: Activity, name: String, params: String?, back: Any? = null): Any? {
        logCall("extendFunctionExecute->$name $params")
        return SdkCore.getInstance().extendFunctionExecute(activity, name, params, back)
    }

    fun showSplashPage(activity: Activity) {
        logCall("showSplashPage")
        // A new dialog is stored even when the image fails to load, so a later hideSplashPage
        // dismisses that unshown dialog.
        splashDialog = SplashDialog(activity)
        val show = splashDialog?.loadSplashImage(activity)
        // Shows only when loadSplashImage returns true; false and null both lead to the toast.
        if (show == true) {
            splashDialog?.show()
        } else {
            K3ToastUtils.showLong(activity.applicationContext, "找不到：kkk_splash.png")
        }
    }

    fun hideSplashPage() {
        // Does nothing if showSplashPage has never been called; otherwise it dismisses only the
        // latest dialog.
        splashDialog?.dismiss()
    }

    /**
     * 数据上报
     */
    @Deprecated(message = "", replaceWith = ReplaceWith(expression = ""))
    fun onEvent(activity: Activity?, eventName: CommonEvent?, attributes: Map<String, String>?) {
    }

    /**
     * 初始化崩溃
     */
    fun initErrorHandler(context: Context) {
        // The error-handler and push methods delegate straight to their managers, with no logging,
        // throttling or process check.
        ErrorHandlerManager.getInstance().initErrorHandler(context)
    }

    @Throws(JSONException::class)
    fun configErrorHandler(context: Context, packageName: String) {
        ErrorHandlerManager.getInstance().configErrorHandler(context, packageName)
    }


    fun initPushApp(application: Application) {
        PushManager.getInstance().initPush(application)
    }

    fun initPush(activity: Activity) {
        PushManager.getInstance().initPush(activity)
    }

    //--------------------------------------私有--------------------------------------

    private fun getSdkVersion(): String {
        return SdkCore.getInstance().sdkVersion
    }

    private fun getFuseVersion(): String {
        return SdkCore.getInstance().sdkFuseVersion
    }

    private fun logCall(methodName: String) {
        // Writes through android.util.Log at verbose level with a fixed tag, so it does not depend
        // on K3Logger.LOG_DEBUG.
        Log.v("K3Log", "KKKGameSdk $methodName")
    }

    /**
     * Each task below captures its activity and payload when posted, then calls the matching
     * SdkCore method when the executor runs it.
     */
    private class LoginTask(private val activity: Activity)
        : Runnable {

        override fun run() {
            K3Logger.d(K3LogMode.LOGIN_REGISTER,
                "KKKGameSdk LoginTask run activity $activity")
            // From Android M, init permissions are requested first, and login goes ahead in both
            // the granted and the refused branch. Below M, it logs in directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtil.applyInitPermission(activity, object : PermissionCallBack() {
                    override fun hasPermission(isHasPermission: Boolean) {
                        if (isHasPermission) {
                            K3Logger.d(K3LogMode.LOGIN_REGISTER,
                                "KKKGameSdk LoginTask run activity 有权限")
                            SdkCore.getInstance().login(activity)
                        } else {
                            K3Logger.d(K3LogMode.LOGIN_REGISTER,
                                "KKKGameSdk LoginTask run activity 没有有权限")
                            SdkCore.getInstance().login(activity)
                        }
                    }
                })
            } else {
                K3Logger.d(K3LogMode.LOGIN_REGISTER,
                    "KKKGameSdk LoginTask run activity 6.0以下直接登录")
                SdkCore.getInstance().login(activity)
            }
        }
    }

    private class ReLoginTask(private val activity: Activity)
        : Runnable {

        override fun run() {
            SdkCore.getInstance().reLogin(activity)
        }
    }

    private class CheckUserInfoTask(private val activity: Activity,
                                    private val userInfo: KKKGameUserInfo)
        : Runnable {

        override fun run() {
            SdkCore.getInstance().checkUserInfo(activity, userInfo)
        }
    }

    private class ChargeTask(private val activity: Activity, private val chargeInfo: KKKGameChargeInfo)
        : Runnable {

        override fun run() {
            SdkCore.getInstance().charge(activity, chargeInfo)
        }
    }


    private class ExitViewTask(private val activity: Activity)
        : Runnable {

        override fun run() {
            SdkCore.getInstance().showExitView(activity)
        }
    }


    private class RoleLoginTask(private val activity: Activity, private val data: KKKGameRoleData)
        : Runnable {

        override fun run() {
            SdkCore.getInstance().roleLogin(activity, data)
        }
    }

    private class RoleCreateTask(private val activity: Activity, private val data: KKKGameRoleData)
        : Runnable {

        override fun run() {
            SdkCore.getInstance().roleCreate(activity, data)
        }
    }

    private class RoleLevelUpdateTask(private val activity: Activity, private val data: KKKGameRoleData)
        : Runnable {

        override fun run() {
            SdkCore.getInstance().roleLevelUpdate(activity, data)
        }
    }

    private class PersonViewTask(private val activity: Activity)
        : Runnable {

        override fun run() {
            SdkCore.getInstance().showUserCenter(activity)
        }
    }

    // 空的角色字段统一设为默认值"0"
    private fun fillRoleDefaults(data: KKKGameRoleData): KKKGameRoleData {
        // TextUtils.isEmpty treats null and "" alike. For example, power null and partyId "" both
        // become "0", while professionId "12" is kept. The caller's object is changed in place and
        // returned.
        if (TextUtils.isEmpty(data.getPower())) {
            data.setPower("0")
        }
        if (TextUtils.isEmpty(data.getProfessionId())) {
            data.setProfessionId("0")
        }
        if (TextUtils.isEmpty(data.getPartyRoleId())) {
            data.setPartyRoleId("0")
        }
        if (TextUtils.isEmpty(data.getPartyId())) {
            data.setPartyId("0")
        }
        return data
    }

}
