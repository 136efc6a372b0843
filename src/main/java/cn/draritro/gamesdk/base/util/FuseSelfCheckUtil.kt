/*
 * Runs an opt-in integration self-check and writes anything it finds wrong to the log.
 * invokeChecking has to run first: it reads FUSE_SELF_CHECK from fuse_cfg.properties, looking in
 * assets before META-INF, and sets the shared selfCheckEnabled flag. When the flag is on, it also
 * checks that the required config keys are present. Every other invoke method returns at once
 * while that flag is false. The manifest, role and charge checks each gather messages into a list,
 * then print either that list or a single "normal" line. The lifecycle check records each stage in
 * lifeCycleStates and logs a warning when a stage arrives before the stage before it was recorded.
 */
package cn.draritro.gamesdk.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import cn.draritro.component.tools.file.K3FileUtils
import cn.draritro.component.tools.file.K3PropertiesUtils
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.view.toast.K3ToastUtils
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo
import cn.draritro.gamesdk.base.entity.KKKGameRoleData
import java.util.Properties

object FuseSelfCheckUtil {
    /**
     * Only invokeChecking sets this flag. Because it starts false, any check called before
     * invokeChecking does nothing.
     */
    private var selfCheckEnabled: Boolean = false //是否开启自检

    const val FUSE_LIFE_CYCLE_APP_ATTACH_BASE_CONTEXT = 1000
    const val FUSE_LIFE_CYCLE_APP_CREATE = 1001
    const val FUSE_LIFE_CYCLE_CREATE = 1002
    const val FUSE_LIFE_CYCLE_RESUME = 1003

    /**
     * Slots 0 to 3 hold the matching stage constant once that stage has been reached, and 0 means
     * not yet recorded. Only these four of the ten slots are ever written.
     */
    private val lifeCycleStates = IntArray(10)

    /**
     * 从 assets 或 META-INF 中的 fuse_cfg.properties 读取 FUSE_SELF_CHECK 开关,
     * 开启时检查 fuse_cfg.properties 中的必要参数; 文件不存在时关闭自检并提示
     */
    fun invokeChecking(context: Context) {
        // Assets win. If the file exists in both places, the META-INF copy is never read.
        if (K3FileUtils.isExistInAssets(context, "fuse_cfg.properties")) {
            val accessProFromAssets = K3PropertiesUtils.accessProFromAssets(context, "fuse_cfg.properties", "FUSE_SELF_CHECK")
            // parseBoolean returns true only for "true", ignoring case. A missing key (null), "1"
            // or "yes" all leave the self-check off.
            selfCheckEnabled = java.lang.Boolean.parseBoolean(accessProFromAssets)
            if (selfCheckEnabled) {
                checkFuseConfig(K3PropertiesUtils.getProperties(context, "fuse_cfg.properties", K3PropertiesUtils.SOURCE_ASSETS))
            }
        } else if (K3FileUtils.isExistInMetaInf(context, "fuse_cfg.properties")) {
            val accessProFromMetaInf = K3PropertiesUtils.accessProFromMetaInf(context, "fuse_cfg.properties", "FUSE_SELF_CHECK")
            selfCheckEnabled = java.lang.Boolean.parseBoolean(accessProFromMetaInf)
            if (selfCheckEnabled) {
                checkFuseConfig(K3PropertiesUtils.getProperties(context, "fuse_cfg.properties", K3PropertiesUtils.SOURCE_META_INF))
            }
        } else {
            selfCheckEnabled = false
            val message: String = "无法加载fuse_cfg.properties , 请检查是否存在"
            // The toast and log always appear when the file is missing, because there is no switch
            // that could turn them off.
            K3ToastUtils.showLong(context, message)
            K3Logger.d(message)
        }
    }

    /**
     * 输出自查信息
     */
    private fun logCheckMessages(messages: ArrayList<Any?>) {
        K3Logger.d(" ---------- KKKGameSDK接入自检信息,请接入方密切关注 !!! ----------")
        for (msg in messages) {
            K3Logger.d(" ---------> $msg")
        }
    }

    private fun logCheckMessage(msg: Any?) {
        K3Logger.d(" ---------- KKKGameSDK接入自检信息,请接入方密切关注 !!! ----------")
        K3Logger.d(" ---------> $msg")
    }

    private fun checkFuseConfig(properties: Properties?) {
        if (properties == null) {
            // With no properties nothing is logged, not even the success line.
            return
        }

        val messages = ArrayList<Any?>()

        // containsKey short-circuits, so toString only runs on a key that exists. A line such as
        // "3KWAN_GAMEID=" has the key with an empty value and is flagged.
        if (!properties.containsKey("3KWAN_GROUP_ID") || TextUtils.isEmpty(properties["3KWAN_GROUP_ID"].toString())) {
            messages.add("fuse_cfg.properties文件中查找不到3KWAN_GROUP_ID , 或该值为null/空串")
        }
        if (!properties.containsKey("3KWAN_GAMEID") || TextUtils.isEmpty(properties["3KWAN_GAMEID"].toString())) {
            messages.add("fuse_cfg.properties文件中查找不到3KWAN_GAMEID , 或该值为null/空串")
        }
        if (!properties.containsKey("3KWAN_Platform_ChanleId") || TextUtils.isEmpty(properties["3KWAN_Platform_ChanleId"].toString())) {
            messages.add("fuse_cfg.properties文件中查找不到3KWAN_Platform_ChanleId , 或该值为null/空串")
        }
        if (!properties.containsKey("3KWAN_PackageID") || TextUtils.isEmpty(properties["3KWAN_PackageID"].toString())) {
            messages.add("fuse_cfg.properties文件中查找不到3KWAN_PackageID , 或该值为null/空串")
        }

        // Both branches log through logCheckMessages. On success the else branch adds one line
        // first, so the output keeps the same header format.
        if (messages.size != 0) {
            logCheckMessages(messages)
        } else {
            messages.add("fuse_cfg.properties中参数自检正常")
            logCheckMessages(messages)
        }
    }

    fun invokeCheckManifest(context: Context) {
        if (!selfCheckEnabled) {
            return
        }
        val pm = context.packageManager
        val packageName = context.packageName
        val messages = ArrayList<Any?>()
        try {
            // GET_ACTIVITIES fills only the activities array. Providers need the second lookup
            // with GET_PROVIDERS below.
            val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)

            val components = packageInfo.activities
            //检查组件是否存在于manifest
            val activities = ArrayList<String>()
            val providers = ArrayList<String>()
            val flags = ArrayList<String>()
            // orEmpty covers a null array, which happens when the package declares no activities.
            for (info in components.orEmpty()) {
                activities.add(info.name)
            }

            val providerInfos = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers
            for (info in providerInfos.orEmpty()) {
                providers.add(info.name)
                // Authorities are collected from every provider. The flags.contains test therefore
                // passes if any provider declares the expected authority, not only K3FileProvider.
                flags.add(info.authority)
            }
            if (!activities.contains("cn.draritro.gamesdk.WelcomeActivity")) {
                messages.add("AndroidManifest中缺少cn.kkk.gamesdk.WelcomeActivity，请检查并配置该Activity为主入口")
            }
            // 检测 commonsdk 权限组件
            if (!activities.contains("cn.draritro.component.tools.permission.K3PermissionsGrantActivity")) {
                messages.add("AndroidManifest中缺少cn.draritro.component.tools.permission.K3PermissionsGrantActivity，此Activity会影响SDK权限相关功能，请检查并配置该Activity")
            }

            if (!providers.contains("cn.draritro.component.tools.file.K3FileProvider")) {
                messages.add("AndroidManifest中缺少cn.draritro.component.tools.file.K3FileProvider，此Provider会影响SDK强更相关功能,请检查并配置该Provider")
            } else if (!flags.contains(context.packageName + ".fileProvider")) {
                // The expected authority is logged as its own line, just before the explanation.
                messages.add(context.packageName + ".fileProvider")
                messages.add("AndroidManifest中cn.draritro.component.tools.file.K3FileProvider的Authority配置不符合规范，请检查并配置该Authority为包名.fileProvider")
            }

            if (!activities.contains("cn.draritro.gamesdk.fuse.FuseWebActivity")) {
                messages.add("AndroidManifest中缺少cn.kkk.gamesdk.fuse.FuseWebActivity，此Activity会影响SDK GM客服、手机码绑定、公告等相关功能，请检查并配置该Activity")
            }

            if (messages.size != 0) {
                logCheckMessages(messages)
            } else {
                logCheckMessage("AndroidManifest配置自检正常")
            }

        } catch (e: PackageManager.NameNotFoundException) {
            // Only the stack trace is printed. Messages collected before the exception are never
            // logged.
            e.printStackTrace()
        }

    }

    /**
     * 自检 生命周期方法,
     * @param lifeCycle 对接方法的生命周期
     */
    fun invokeCheckLifeCycle(lifeCycle: Int) {
        if (!selfCheckEnabled) {
            return
        }
        // Any value that is not one of the four constants falls through the when and records
        // nothing.
        when (lifeCycle) {
            FUSE_LIFE_CYCLE_APP_ATTACH_BASE_CONTEXT -> lifeCycleStates[0] = FUSE_LIFE_CYCLE_APP_ATTACH_BASE_CONTEXT
            // Each stage checks only the slot of the stage just before it, and slots are never
            // cleared. For example, RESUME after CREATE writes 1003 into slot 3. RESUME while slot
            // 2 is still 0 logs the warning and leaves slot 3 at 0.
            FUSE_LIFE_CYCLE_APP_CREATE -> if (lifeCycleStates[0] == FUSE_LIFE_CYCLE_APP_ATTACH_BASE_CONTEXT) {
                lifeCycleStates[1] = FUSE_LIFE_CYCLE_APP_CREATE
            } else {
                logCheckMessage("application生命周期调用异常,请检查调用initGamesApi前是否有调用attachBaseContext")
            }
            FUSE_LIFE_CYCLE_CREATE -> if (lifeCycleStates[1] == FUSE_LIFE_CYCLE_APP_CREATE) {
                lifeCycleStates[2] = FUSE_LIFE_CYCLE_CREATE
            } else {
                logCheckMessage("application生命周期调用异常,请检查调用init前是否有调用initGamesApi")
            }
            FUSE_LIFE_CYCLE_RESUME -> if (lifeCycleStates[2] == FUSE_LIFE_CYCLE_CREATE) {
                lifeCycleStates[3] = FUSE_LIFE_CYCLE_RESUME
            } else {
                logCheckMessage("activity生命周期调用异常,请检查调用onResume前是否有调用init")
            }
        }
    }

    /**
     * 检查角色相关所需参数是否有漏传或传入数值不合法
     */
    fun invokeCheckRoleParam(data: KKKGameRoleData) {
        if (!selfCheckEnabled) {
            return
        }
        val messages = ArrayList<Any?>()

        if (TextUtils.isEmpty(data.userMoney)) {
            messages.add("KKKGameRoleData中属性UserMoney不能为null或空串,请检查传入的UserMoney值")
        }
        if (TextUtils.isEmpty(data.vipLevel)) {
            messages.add("KKKGameRoleData中属性VipLevel不能为null或空串,请检查传入的VipLevel值")
        }

        // isEmpty runs first, so an empty value is flagged before the length test. A 12-character
        // value passes isEmpty but fails the length test, and so does a 9-character one.
        if (TextUtils.isEmpty(data.roleCTime) || data.roleCTime.length != 10) {
            messages.add("KKKGameRoleData中属性RoleCTime不能为null、空串或传入值长度不等于10位,并且该值固定不能变动,请检查传入的RoleCTime值")
        }

        if (messages.size != 0) {
            logCheckMessages(messages)
        } else {
            logCheckMessage("KKKGameRoleData配置自检正常")
        }

    }

    /***
     * 检查支付所需参数是否有漏传或传入数值不合法；
     */
    fun invokeCheckChargeParam(data: KKKGameChargeInfo) {
        if (!selfCheckEnabled) {
            return
        }
        val messages = ArrayList<Any?>()

        // Only negative amounts are flagged. An amount of 0 passes, and the same holds for rate
        // below.
        if (data.amount < 0) {
            messages.add("KKKGameChargeInfo中属性Amount不能小于0,请检查传入的Amount值")
        }

        if (TextUtils.isEmpty(data.productName)) {
            messages.add("KKKGameChargeInfo中属性ProductName不能小于0,请检查传入的ProductName值")
        }

        if (data.rate < 0) {
            messages.add("KKKGameChargeInfo中属性Rate不能小于0,请检查传入的Rate值")
        }

        if (TextUtils.isEmpty(data.serverId)) {
            messages.add("KKKGameChargeInfo中属性ServerId不能为null或空串,请检查传入的ServerId值")
        }

        if (TextUtils.isEmpty(data.serverName)) {
            messages.add("KKKGameChargeInfo中属性ServerName不能为null或空串,请检查传入的ServerName值")
        }

        if (TextUtils.isEmpty(data.roleId)) {
            messages.add("KKKGameChargeInfo中属性RoleId不能为null或空串,请检查传入的RoleId值")
        }

        if (TextUtils.isEmpty(data.lastMoney)) {
            messages.add("KKKGameChargeInfo中属性LastMoney不能为null或空串,请检查传入的LastMoney值")
        }

        if (TextUtils.isEmpty(data.roleLevel)) {
            messages.add("KKKGameChargeInfo中属性RoleLevel不能为null或空串,请检查传入的RoleLevel值")
        }

        if (TextUtils.isEmpty(data.vipLevel)) {
            messages.add("KKKGameChargeInfo中属性VipLevel不能为null或空串,请检查传入的VipLevel值")
        }

        if (TextUtils.isEmpty(data.callbackURL)) {
            messages.add("KKKGameChargeInfo中属性CallbackURL不能为null或空串,请检查传入的CallbackURL值")
        }
        if (messages.size != 0) {
            logCheckMessages(messages)
        } else {
            logCheckMessage("KKKGameChargeInfo配置自检正常")
        }
    }
}
