/*
 * Wraps permission requests for the SDK. Permissions passed in by the caller first lose any entry
 * found in K3PermissionUtils' common dangerous list. What remains goes to
 * ApplyPermissionWithTipsTask on the main thread along with a tip text. The SDK's own
 * INIT_PERMISSIONS skip that filter and always use TIPS_INIT_PERMISSION. applyPermission goes
 * straight to K3PermissionsGrantActivity, and goSettingDialog builds a confirm/cancel dialog kept
 * in settingDialog.
 */
package cn.draritro.gamesdk.base.util

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.util.Log
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.permission.K3PermissionUtils
import cn.draritro.component.tools.permission.K3PermissionsGrantActivity
import cn.draritro.component.tools.thread.K3MainThreadExecutor
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog
import cn.draritro.component.tools.view.toast.K3ToastUtils
import cn.draritro.gamesdk.api.PermissionCallBack
import cn.draritro.gamesdk.base.inter.IRequestPermissionCallBack

object PermissionUtil {

    val INIT_PERMISSIONS: Array<String> = arrayOf(Manifest.permission.READ_PHONE_STATE)

    // gamesdk弹窗
    internal var tipsDialog: Dialog? = null
    /**
     * Holds the dialog most recently created by goSettingDialog. Each call replaces it.
     */
    internal var settingDialog: Dialog? = null

    // 权限申请弹窗文案
    const val TIPS_INIT_PERMISSION : String = "我们将请求以下权限，为您提供服务  <br><br>设备IMEI权限：将用于标识您使用的设备，用于防止异常登录和账号找回，以保障您的账号安全"


    fun applyPermissionWithTips(activity: Activity, permissions : Array<String>?, callBack: PermissionCallBack, tips : String = "") {
        // 过滤公共权限
        val convergePermissions = filterNonCommonPermissions(permissions)
        // Covers both null input and the case where every permission was filtered out. The
        // callback then gets (null, null) and no task is queued.
        if(convergePermissions.isNullOrEmpty()) {
            K3Logger.d("过滤融合公共权限后，没有需要申请的权限")
            callBack.checkPermissionResult(null, null)
            return
        }

        K3MainThreadExecutor.execute(ApplyPermissionWithTipsTask(activity,convergePermissions,callBack,tips))


    }

    /**
     * 申请SDK自己的权限（INIT_PERMISSIONS，不过滤），先弹 TIPS_INIT_PERMISSION 提示
     */
    fun applyInitPermission(activity: Activity, callBack: PermissionCallBack) {
        K3MainThreadExecutor.execute(ApplyPermissionWithTipsTask(activity, INIT_PERMISSIONS, callBack, TIPS_INIT_PERMISSION))
    }

    /**
     * 过滤掉公共权限，返回需要申请的权限
     */
    private fun filterNonCommonPermissions(permissions : Array<String>?) : Array<String>? {
        if(permissions==null) {
            return null
        }

        val resultArray = ArrayList<String>()
        val commonsdkDangerousPermissions = K3PermissionUtils.getCommonsdkDangerousPermissions()

        // For input [READ_PHONE_STATE, CAMERA] where CAMERA is in the common list, the result is
        // [READ_PHONE_STATE]. Input order is kept and duplicates in the input stay duplicated.
        permissions.forEach temp@{ permission ->
            var isCommonPermission = false
            // 逻辑判断是否公共权限的问题
            commonsdkDangerousPermissions.forEach {
                if(it==permission) {
                    isCommonPermission = true
                    // return@forEach only moves on to the next common permission, like continue.
                    // Once set, the flag stays true for this permission.
                    return@forEach
                }
            }

            // 不是公共权限 添加需要申请的集合
            if(!isCommonPermission) {
                resultArray.add(permission)
                return@temp
            }


        }

        return resultArray.toTypedArray()
    }

    /**
     *申请权限
     */
    fun applyPermission(
        activity: Activity,
        permissions: Array<String>,
        callBack: IRequestPermissionCallBack
    ) {

        // This only shows a debug toast. Execution goes on and the permissions are still checked
        // and requested.
        if (activity.applicationInfo.targetSdkVersion < Build.VERSION_CODES.M) {
            K3ToastUtils.showDebug(activity,"targetSdkVersion < 23 不用进行权限动态申请")
        }

        Log.d("K3Log", "PermissionUtil applyPermission")

        if (K3PermissionsGrantActivity.checkAllPermissionsGranted(activity, permissions)) {
            // When everything is already granted, the full input is reported as granted and the
            // denied argument is null.
            callBack.checkPermission(permissions, null)
            return
        }

        try {

            K3PermissionsGrantActivity.grantPermissions(activity, permissions, ApplyPermissionListener(callBack))
        } catch (e: Exception) {
            e.printStackTrace()
            // If launching the grant flow throws, every requested permission is reported as
            // denied.
            callBack.checkPermission(null, permissions)
        }

    }

    /**
     * 设置权限详细对话框
     */
    fun goSettingDialog(
        activity: Activity,
        listener: DialogInterface.OnClickListener,
        permissions: Array<String>
    ) {
        settingDialog = K3TipsConfirmDialog.create(
            activity, "设置权限",
            "权限被拒绝,可能影响功能使用,请前往手机设置后，在权限内开启", "确定",
            SettingConfirmClickListener(activity, permissions, listener), "取消",
            SettingCancelClickListener(
                listener
            )
        )
        // The dialog is still created and stored when the activity is finishing. It is just not
        // shown.
        if (!activity.isFinishing && settingDialog != null) {
            settingDialog!!.show()
        }
    }


}
