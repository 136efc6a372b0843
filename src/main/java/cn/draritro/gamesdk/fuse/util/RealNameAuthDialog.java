/*
 * Shows a real-name form, checks that both fields are filled, and posts the name, the id number
 * and the logged-in userId through the caller's K3Callback to HostFuse.BASIC_URL_REAL_NAME. The
 * constructor builds the views, so setForcedMode, setNormalMode, showSkipButton and
 * setSkipListener can be called right after construction. Results go to the LoginStatusListener
 * set with setStatusListener; without one, the dialog still closes but no status is reported.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.inter.K3Callback;
import cn.draritro.gamesdk.fuse.http.HostFuse;

/**
 * 实名认证：姓名和身份证号经 K3Callback.onRequestFuseRealName 提交。
 * The listener gets status 0 with the server data after a successful check, and 2 when the user
 * closes the dialog. A failed check keeps the dialog open (the request already told the user why).
 */
public class RealNameAuthDialog extends Dialog {
    /**
     * Cast to Activity on submit, so the dialog has to be built with an Activity.
     */
    private final Context context;
    private final K3Callback callback;
    /**
     * May stay null; each place that reports a status checks it first.
     */
    private LoginStatusListener statusListener;
    private EditText nameEdit;
    private EditText idEdit;
    private TextView closeView;
    private Button skipButton;
    /**
     * Guards initView so that a second call does not add a second set of views.
     */
    private boolean viewReady;

    public RealNameAuthDialog(Context context, K3Callback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        initView();
    }

    /**
     * Builds the views once; later calls do nothing.
     */
    public void initView() {
        if (viewReady) {
            return;
        }
        viewReady = true;
        // The card makes the dialog non-cancelable, so the close mark, a successful check or the
        // skip button are the only ways out.
        LinearLayout root = DialogFactory.createCard(this, context);
        int pad = dp(20);
        // a smaller top padding keeps the close mark near the card's corner
        root.setPadding(pad, pad / 2, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText("实名认证");
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        // Zero width with weight 1 gives the title the row's spare width, which pushes the close
        // mark to the right edge.
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        closeView = new TextView(context);
        closeView.setText("✕");
        closeView.setTextSize(20);
        closeView.setTextColor(Color.GRAY);
        closeView.setPadding(pad / 2, pad / 2, 0, pad / 2);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before status 2 is reported with an empty message.
                dismiss();
                if (statusListener != null) {
                    statusListener.onResult(2, "");
                }
            }
        });
        header.addView(closeView);
        root.addView(header);

        TextView tips = new TextView(context);
        tips.setText("根据国家相关规定，游戏用户需使用真实有效的身份信息进行实名认证。");
        tips.setTextColor(Color.DKGRAY);
        root.addView(tips);
        nameEdit = new EditText(context);
        nameEdit.setHint("请输入真实姓名");
        nameEdit.setSingleLine(true);
        root.addView(nameEdit);
        idEdit = new EditText(context);
        idEdit.setHint("请输入身份证号码");
        idEdit.setSingleLine(true);
        // The capitals flag makes letters in the id number come up as capitals.
        idEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        root.addView(idEdit);

        Button submit = new Button(context);
        submit.setText("立即认证");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        skipButton = new Button(context);
        skipButton.setText("跳过");
        // Hidden until showSkipButton is called; it has no click listener until setSkipListener,
        // and it does not dismiss the dialog by itself.
        skipButton.setVisibility(View.GONE);
        root.addView(skipButton);
        setContentView(root);
    }

    private void submit() {
        String realName = nameEdit.getText().toString().trim();
        String idNumber = idEdit.getText().toString().trim();
        // The input is trimmed, so whitespace-only fields count as empty and nothing is sent.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNumber)) {
            K3ToastUtils.showLong(context, "请输入姓名和身份证号码");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("realName", realName);
            params.put("idNumber", idNumber);
            params.put("userId", CommonBackLoginInfo.getInstance().userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The context from the constructor is cast here; a non-Activity context throws
        // ClassCastException when the user submits.
        callback.onRequestFuseRealName((Activity) context, HostFuse.BASIC_URL_REAL_NAME, params.toString(),
                "requestFuseRealName", new K3RequestCallback() {
                    @Override
                    public void onResponse(K3ResultInfo info) {
                        // A null or non-zero result keeps the form open with its input, so the
                        // user can correct it and submit again.
                        if (info == null || info.code != 0) {
                            return;
                        }
                        dismiss();
                        if (statusListener != null) {
                            statusListener.onResult(0, info.data);
                        }
                    }
                });
    }

    /**
     * 强制实名：不能关闭
     */
    public void setForcedMode() {
        // Only hides the close mark; together with the non-cancelable card, the user cannot leave
        // without passing the check or skipping.
        closeView.setVisibility(View.GONE);
    }

    public void setNormalMode() {
        // Shows the close mark again, e.g. on a reused dialog after setForcedMode.
        closeView.setVisibility(View.VISIBLE);
    }

    public void showSkipButton() {
        skipButton.setVisibility(View.VISIBLE);
    }

    public void setSkipListener(View.OnClickListener listener) {
        skipButton.setOnClickListener(listener);
    }

    public void setStatusListener(LoginStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Same conversion as in createCard, e.g. dp(20) at density 2 is 40px, which makes the top
     * padding in initView 20px.
     */
    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public interface LoginStatusListener {
        /**
         * @param status  0 认证成功，2 用户关闭
         * @param message 成功时为服务端返回的 data
         */
        void onResult(int status, String message);
    }
}
