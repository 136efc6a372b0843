/*
 * Shows a confirmation dialog that can only be left through its close icon or its two buttons. The
 * constructor builds everything: it loads the layout and views by resource name through getResId,
 * narrows the window in portrait, and picks the container background from
 * MetaDataUtil.getMaJiaFlag. The close icon only dismisses. The yes and no buttons do nothing
 * until a caller passes handlers through setYesListener and setNoListener.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.component.tools.view.K3ResUtils;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

public class DisagreeDialog extends Dialog {
    private Button yesButton;
    private Button noButton;

    public DisagreeDialog(Context context) {
        super(context);
        initView(context);
    }

    public int getResId(Context context, String resName, String resType) {
        return K3ResUtils.getViewId(context, resName, resType);
    }

    private void initView(Context context) {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both cancel paths turned off, neither an outside tap nor the back key closes the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        int layoutId = getResId(context, "kkk_fuse_yinsi_disagree_dialog", "layout");
        setContentView(layoutId);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Window dialogWindow = getWindow();
            // The cast requires the context to be an Activity; in this class it is only reached in
            // portrait.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // Division comes first, so the remainder is dropped: a 1080-pixel-wide display gives
            // 1080 / 8 = 135, times 7 = 945.
            lp.width = (display.getWidth() / 8) * 7;
            dialogWindow.setAttributes(lp);
        }

        ImageView closeView = (ImageView) findViewById(getResId(context, "kkk_fuse_iv_header_close", "id"));
        yesButton = (Button) findViewById(getResId(context, "kkk_fuse_btn_yes", "id"));
        noButton = (Button) findViewById(getResId(context, "kkk_fuse_btn_no", "id"));
        LinearLayout container = (LinearLayout) findViewById(getResId(context, "kkk_fuse_yinsi_disagree_container", "id"));
        TextView tipsText = (TextView) findViewById(getResId(context, "kkk_fuse_yinsi_disagree_tips", "id"));

        // The tip text colour is only changed on this branch; the other branch keeps the colour
        // from the layout.
        if (MetaDataUtil.getMaJiaFlag(context)) {
            container.setBackgroundDrawable(context.getResources().getDrawable(getResId(context, "kkk_fuse_dialog_bg_bottom_white", "drawable")));
            tipsText.setTextColor(Color.BLACK);
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Replaces any earlier listener on the button. The handler is not wrapped, so it must dismiss
     * the dialog itself, as PrivacyDialog does.
     */
    public void setYesListener(View.OnClickListener listener) {
        yesButton.setOnClickListener(listener);
    }

    public void setNoListener(View.OnClickListener listener) {
        noButton.setOnClickListener(listener);
    }

}
