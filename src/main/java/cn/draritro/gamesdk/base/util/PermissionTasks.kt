/*
 * Helpers around PermissionUtil for runtime permission requests and its go-to-settings dialog.
 * ApplyPermissionWithTipsTask is a Runnable that stops early when everything is already granted
 * and can show a confirm dialog first. Otherwise it goes through PermissionUtil.applyPermission
 * and copies that IRequestPermissionCallBack result to the game's PermissionCallBack.
 * ApplyPermissionListener adapts the grant page's result to IRequestPermissionCallBack. The two
 * click listeners turn view clicks into DialogInterface button events, passing whatever
 * PermissionUtil.settingDialog holds at click time.
 */
package cn.draritro.gamesdk.base.util

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.permission.K3PermissionUtils
import cn.draritro.component.tools.permission.K3PermissionsGrantActivity
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog
import cn.draritro.gamesdk.api.PermissionCallBack
import cn.draritro.gamesdk.base.inter.IRequestPermissionCallBack

/**
 * PermissionUtil 的权限申请步骤：已全部授予时直接回调；有提示文案时先弹提示，确定后申请，取消按拒绝回调
 */
internal class ApplyPermissionWithTipsTask(
    private val activity: Activity,
    private val permissions: Array<String>,
    private val callBack: PermissionCallBack,
    private val tips: String
) : Runnable {

    override fun run() {
        if (K3PermissionsGrantActivity.checkAllPermissionsGranted(activity, permissions)) {
            // All granted reports the full array as granted and null as denied, with no dialog and
            // no request.
            callBack.checkPermissionResult(permissions, null)
            return
        }
        // Without tips text, or when the activity is finishing, no dialog is shown and the request
        // goes straight out.
        if (TextUtils.isEmpty(tips) || activity.isFinishing) {
            apply()
            return
        }
        val dialog = K3TipsConfirmDialog.create(activity, "权限申请", tips, "确定", View.OnClickListener {
            PermissionUtil.tipsDialog?.dismiss()
            apply()
        }, "取消", View.OnClickListener {
            PermissionUtil.tipsDialog?.dismiss()
            // Cancelling counts every requested permission as denied and none as granted, without
            // asking the system.
            callBack.checkPermissionResult(null, permissions)
        })
        // Kept in the shared PermissionUtil field because both button handlers dismiss the dialog
        // through that field.
        PermissionUtil.tipsDialog = dialog
        dialog.show()
    }

    private fun apply() {
        PermissionUtil.applyPermission(activity, permissions, object : IRequestPermissionCallBack {
            override fun checkPermission(grantedPermissions: Array<String>?, deniedPermissions: Array<String>?) {
                callBack.checkPermissionResult(grantedPermissions, deniedPermissions)
            }
        })
    }
}

/**
 * 权限页的结果交给申请方：拒绝的为空时 denied 传 null
 */
internal class ApplyPermissionListener(private val callBack: IRequestPermissionCallBack) :
    K3PermissionsGrantActivity.PermissionsGrantListener {

    override fun onResult(grantedPermissions: Array<String>, deniedPermissions: Array<String>) {
        // Granted is passed on even when empty; only an empty denied array becomes null, so a full
        // grant arrives as all granted with null denied.
        callBack.checkPermission(grantedPermissions, if (deniedPermissions.isEmpty()) null else deniedPermissions)
    }
}

/**
 * 设置权限对话框的确定：关闭对话框，打开应用设置页
 */
internal class SettingConfirmClickListener(
    private val activity: Activity,
    private val permissions: Array<String>,
    private val listener: DialogInterface.OnClickListener
) : View.OnClickListener {

    override fun onClick(v: View?) {
        K3Logger.d("去设置页开启权限: " + permissions.joinToString())
        K3PermissionUtils.goSetting(activity)
        // The settings page opens before the listener hears BUTTON_POSITIVE; the dialog handed
        // over is whatever PermissionUtil.settingDialog holds when clicked.
        listener.onClick(PermissionUtil.settingDialog, DialogInterface.BUTTON_POSITIVE)
    }
}

/**
 * 设置权限对话框的取消
 */
internal class SettingCancelClickListener(private val listener: DialogInterface.OnClickListener) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // Reports BUTTON_NEGATIVE on the shared settings dialog; nothing is opened.
        listener.onClick(PermissionUtil.settingDialog, DialogInterface.BUTTON_NEGATIVE)
    }
}
