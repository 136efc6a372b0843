/*
 * Builds a non-cancelable, screen-sized dialog that shows a ParentModelBean's title and open_login
 * HTML, colored by the flag from MetaDataUtil.getMaJiaFlag. By default its exit text dismisses
 * this dialog and opens a TeenagerConfirmDialog. Callers can replace that handler and add a close
 * handler through the two setters.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.component.tools.view.K3ResUtils;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.entity.ParentModelBean;

public class OpenLoginDialog extends Dialog {
    private TextView exitText;
    private Button closeButton;
    private Context context;
    private boolean useDarkStyle = false;

    /**
     * Resolves a resource id by name and type through K3ResUtils.
     */
    public int getViewId(Context context, String ids, String type) {
        return K3ResUtils.getViewId(context, ids, type);
    }

    public OpenLoginDialog(Context context, ParentModelBean parentModelBean) {
        super(context);
        initViews(context, parentModelBean);
    }

    private void initViews(final Context mcontext, ParentModelBean parentModelBean) {
        // The context is stored for the exit handler, which opens its next dialog on it after this
        // one is dismissed.
        context = mcontext;
        useDarkStyle = MetaDataUtil.getMaJiaFlag(context);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window dialogWindow = this.getWindow();
        // The context must be an Activity; the cast throws otherwise.
        Display d = ((Activity) mcontext).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Integer division comes first, so sizes round down: a 1920x1080 landscape screen gives
        // width 1920/8*5=1200 and height 1080/5*4=864. Portrait sets only the width and keeps the
        // default height.
        if(mcontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            lp.width = d.getWidth() / 8 * 7; // 宽度为屏幕宽度的7/8
        }else{
            lp.height = d.getHeight()/5*4;
            lp.width = d.getWidth() / 8 * 5; // 宽度为屏幕宽度的5/8
        }
        dialogWindow.setAttributes(lp);

        View mView=LayoutInflater.from(mcontext).inflate(getViewId(mcontext,"kkk_fuse_parent_mode_open_dialog","layout"),null);
        setContentView(mView);


        // Views are looked up after setContentView, so each named id must exist in this layout.
        TextView title = (TextView) findViewById(K3ResUtils.getViewId(context, "kkk_fuse_dialog_title", "id"));
        TextView content = (TextView) findViewById(K3ResUtils.getViewId(context, "kkk_fuse_dialog_content", "id"));
        closeButton = (Button) findViewById(K3ResUtils.getViewId(context, "kkk_fuse_dialog_close", "id"));
        exitText = (TextView) findViewById(K3ResUtils.getViewId(context, "kkk_fuse_parent_exit", "id"));
        LinearLayout yinsiContainer=findViewById(K3ResUtils.getViewId(context, "kkk_fuse_yinsi_container", "id"));

        // When the flag is true, the container gets the white bottom drawable and the body text is
        // black; otherwise the container is transparent and the text gray.
        if(useDarkStyle){
            yinsiContainer.setBackgroundDrawable(mcontext.getResources().getDrawable(getViewId(mcontext, "kkk_fuse_dialog_bg_bottom_white", "drawable")));
            content.setTextColor(Color.BLACK);
        }else{
            yinsiContainer.setBackgroundColor(Color.TRANSPARENT);
            content.setTextColor(Color.GRAY);
        }

        // An empty title or open_login leaves the layout's own text; a title gets the fixed suffix
        // 保护中 appended.
        if(!TextUtils.isEmpty(parentModelBean.title)){
            title.setText(parentModelBean.title + "保护中");
        }

        if(!TextUtils.isEmpty(parentModelBean.open_login)){
            content.setText(Html.fromHtml(parentModelBean.open_login));
        }

        // setExitClickListener replaces this handler, since a view holds one click listener, so a
        // caller's handler then runs instead of the dismiss and TeenagerConfirmDialog step.
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                new TeenagerConfirmDialog(context, 2, 1).show();
            }
        });
    }

    /**
     * closeButton has no handler until this is called.
     */
    public void setCloseClickListener(View.OnClickListener clickListener) {
        closeButton.setOnClickListener(clickListener);
    }

    public void setExitClickListener(View.OnClickListener clickListener) {
        exitText.setOnClickListener(clickListener);
    }
}
