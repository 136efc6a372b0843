/*
 * Shows a non-cancelable ad image dialog whose layout and image URL follow the screen orientation,
 * with click handlers for the image and the close button supplied by the caller.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.draritro.component.tools.network.image.K3LoadNetworkImg;
import cn.draritro.component.tools.view.K3ResUtils;

public class NoticeAdDialog extends Dialog {
    private ImageView closeButton;
    private ImageView adImage;

    public NoticeAdDialog(Context context, String url, String horizontalUrl) {
        super(context);
        // An empty BitmapDrawable, which draws nothing, replaces the default window background, so
        // only the inflated layout shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view;
        // Only portrait uses the first layout and url; any other orientation takes the _land
        // layout and switches to horizontalUrl.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            view = LayoutInflater.from(context).inflate(K3ResUtils.getViewId(context,"kkk_fuse_notice_ad","layout"),null);
        } else
        {
            view = LayoutInflater.from(context).inflate(K3ResUtils.getViewId(context,"kkk_fuse_notice_ad_land","layout"),null);
            url = horizontalUrl;
        }
        closeButton = (ImageView)view.findViewById(K3ResUtils.getViewId(context,"kkk_fuse_notice_ad_close","id"));
        adImage = (ImageView) view.findViewById(K3ResUtils.getViewId(context,"kkk_fuse_notice_ad_img","id"));
        // If loading the image fails to start, the error is printed and ignored, and the dialog is
        // still built without the image.
        try {
            K3LoadNetworkImg.loadingImage(context,adImage,url);
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(view);
    }
    public void setImageClickListener(View.OnClickListener clickListener){
        adImage.setOnClickListener(clickListener);
    }
    /**
     * The close button has no handler of its own, and back presses and outside taps are disabled,
     * so the caller must set one here for the user to close the dialog.
     */
    public void setCloseClickListener(View.OnClickListener clickListener){
        closeButton.setOnClickListener(clickListener);
    }
}
