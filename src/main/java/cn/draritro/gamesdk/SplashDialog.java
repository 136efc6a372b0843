/*
 * Shows a full-screen splash dialog whose only content is an ImageView, which loadSplashImage
 * fills from a bundled asset. The boolean result tells the caller whether an image was set. Until
 * one is set, the window shows plain white.
 */
package cn.draritro.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;

import cn.draritro.component.tools.log.K3Logger;

/**
 * 闪屏：全屏显示游戏 assets 中的 kkk_splash.png，由游戏调用 hideSplashPage 关闭
 */
public class SplashDialog extends Dialog {
    private final ImageView imageView;

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close it, so it stays up until code dismisses
        // it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(activity);
        // CENTER_CROP scales the image to cover the whole screen and crops the edges when the
        // aspect ratio differs.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(imageView);
    }

    /**
     * @return true when assets/kkk_splash.png was found and decoded
     */
    public boolean loadSplashImage(Activity activity) {
        try (InputStream in = activity.getAssets().open("kkk_splash.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data that is not a decodable image. A missing asset
            // throws instead and is logged below. The try-with-resources closes the stream in
            // every case.
            if (bitmap == null) {
                return false;
            }
            imageView.setImageBitmap(bitmap);
            return true;
        } catch (Exception e) {
            K3Logger.e("kkk_splash.png load fail: " + e.getMessage());
            return false;
        }
    }
}
