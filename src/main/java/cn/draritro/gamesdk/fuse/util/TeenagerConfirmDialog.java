/*
 * Asks for a guardian password and sends it with the logged-in userId to FuseApi.setParentMode. On
 * success it updates ParentModelBean.user_status and reports to FuseSdkImpl. The title and tips
 * are worded from mode and the ParentModelBean title, and a listener set with
 * setConfirmClickListener replaces the back button's default dismiss.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;
import cn.draritro.gamesdk.fuse.entity.ParentModelBean;
import cn.draritro.gamesdk.fuse.http.FuseApi;

/**
 * 青少年模式监护密码：mode 1 设置密码并开启，mode 2 输入密码并关闭（FuseApi.setParentMode 的 opt_type）。
 * type 1 is the login flow, where the game ends after the switch so it restarts in the new mode;
 * type 2 (agreement option 6) keeps it running. "返回" runs the caller's confirm-click listener,
 * or only dismisses when none is set.
 */
public class TeenagerConfirmDialog extends Dialog {
    private final Context context;
    /**
     * mode 1 is treated as enabling; any other value is worded and reported as disabling.
     */
    private final int mode;
    private final int type;
    private final Button backButton;
    private final EditText passwordEdit;

    public TeenagerConfirmDialog(Context context, int mode, int type) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.type = type;
        LinearLayout root = DialogFactory.createCard(this, context);

        // Falls back to the default mode name when ParentModelBean has no title.
        String modeName = TextUtils.isEmpty(ParentModelBean.getInstance().title) ? "青少年模式" : ParentModelBean.getInstance().title;
        TextView title = new TextView(context);
        // e.g. mode 2 with no title set shows "关闭青少年模式".
        title.setText((mode == 1 ? "开启" : "关闭") + modeName);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        root.addView(title);
        TextView tips = new TextView(context);
        tips.setText(mode == 1 ? "请设置监护密码，关闭" + modeName + "时需要输入该密码" : "请输入监护密码");
        tips.setTextColor(Color.DKGRAY);
        root.addView(tips);
        passwordEdit = new EditText(context);
        passwordEdit.setHint("监护密码");
        passwordEdit.setSingleLine(true);
        // Digits only, masked as a password.
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        root.addView(passwordEdit);

        LinearLayout buttons = new LinearLayout(context);
        backButton = new Button(context);
        backButton.setText("返回");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default action for 返回; setConfirmClickListener replaces this listener, so the
                // caller's listener has to dismiss the dialog itself if that is wanted.
                dismiss();
            }
        });
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private void submit() {
        String password = passwordEdit.getText().toString().trim();
        // The password is trimmed, so blank input is caught here and never sent.
        if (TextUtils.isEmpty(password)) {
            K3ToastUtils.showLong(context, "请输入监护密码");
            return;
        }
        FuseApi.setParentMode(context, CommonBackLoginInfo.getInstance().userId, mode, password, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo info) {
                if (info == null || info.code != 0) {
                    // Shows the server's msg, or a generic network message when there is no
                    // response or no msg; the dialog stays open for another try.
                    K3ToastUtils.showLong(context, info == null || TextUtils.isEmpty(info.msg) ? "网络异常，请重试" : info.msg);
                    return;
                }
                dismiss();
                // Set to 1 after enabling and 0 after disabling.
                ParentModelBean.getInstance().user_status = mode == 1 ? 1 : 0;
                // Both arguments are reduced to 0 or 1, e.g. mode 2 in the login flow (type 1)
                // reports onResult(0, 1).
                FuseSdkImpl.getInstance().onResult(mode == 1 ? 1 : 0, type == 1 ? 1 : 0);
            }
        });
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
}
