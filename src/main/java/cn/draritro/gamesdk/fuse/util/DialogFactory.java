package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.view.View;

import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog;

/**
 * SDK 自带的通用对话框
 */
public class DialogFactory {

    /**
     * 退出游戏确认框；“继续游戏”只关闭对话框
     */
    public static K3TipsConfirmDialog createQuitDialog(Activity activity, View.OnClickListener onConfirm) {
        return K3TipsConfirmDialog.create(activity, "退出游戏", "确定要退出游戏吗？", "退出", onConfirm, "继续游戏", null);
    }
}
