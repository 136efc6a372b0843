/*
 * Provides the SDK's shared dialogs: a quit confirmation built on K3TipsConfirmDialog, and a plain
 * card that the code-built dialogs start from before they add their own views and call
 * setContentView.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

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

    /**
     * 代码建的对话框：无标题、透明窗口、不可取消；返回白色圆角的竖排卡片，由对话框放入内容
     */
    static LinearLayout createCard(Dialog dialog, Context context) {
        // Window features have to be requested before content is set, so callers run this before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both flags off, neither the back key nor a tap outside closes the dialog; only the
        // dialog's own controls can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 20dp in pixels, e.g. density 3 gives 60px padding and a 30px corner radius.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        root.setBackground(bg);
        return root;
    }
}
