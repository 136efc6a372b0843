/*
 * Sends text, image, video or webpage messages to WeChat through static state shared by all
 * callers. createApi must run first to store the IWXAPI and the context. share then sets the scene
 * from the content and hands off by type to one builder, which wraps a WXMediaMessage in a
 * SendMessageToWX.Req with a time-tagged transaction. When an image or thumbnail file fails its
 * check, the builder shows a toast if a context is set, logs, and sends nothing. A separate
 * loading dialog is tied to one activity at a time through setActivity, showLoading and
 * dismissLoading.
 */
package cn.draritro.gamesdk.fuse.util.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.view.dialog.K3CircleProgressLoadingDialog;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.fuse.entity.ShareContent;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShare {
    /**
     * Set by share from content.scene; createApi resets it to 0, and a scene other than 1 or 2
     * keeps the last value.
     */
    public static int shareScene;
    /**
     * Null until createApi runs; each share method logs and returns while it is null.
     */
    public static IWXAPI api;
    private static K3CircleProgressLoadingDialog loadingDialog;
    private static Activity activity;
    /**
     * Used only for failure toasts; until createApi sets it, those toasts are skipped and only the
     * log remains.
     */
    public static Context context;

    /**
     * 创建分享Api
     */
    public static void createApi(Context context, String appId) {
        // Calling it again replaces both the context and the API object.
        WeChatShare.context = context;
        WeChatShare.api = WXAPIFactory.createWXAPI(context, appId, false);
        WeChatShare.shareScene = 0;
        K3Logger.d("create wx share api: " + appId);
    }

    /**
     * 分享内容 scene 1：聊天界面
     * scene 2：朋友圈
     */
    public static void share(ShareContent content) {
        if (content == null) {
            return;
        }
        K3Logger.d("share to wx, type:" + content.type + "\tscene:" + content.scene);
        switch (content.scene) {
            case 1:
                WeChatShare.shareScene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                WeChatShare.shareScene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        // A type outside 1 to 4 sends nothing, though the scene has already been changed.
        switch (content.type) {
            case 1://文本分享
                shareText(content.text);
                break;
            case 2://图片分享
                shareImage(content);
                break;
            case 3://视频分享
                shareVideo(content);
                break;
            case 4://链接分享
                shareWebpage(content);
                break;
        }
    }

    /**
     * 文本分享
     */
    private static void shareText(String text) {
        if (api == null) {
            K3Logger.e("share error,wx api is null");
            return;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The same text serves as both the object text and the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("text");
        req.message = msg;
        req.scene = WeChatShare.shareScene;

        api.sendReq(req);
    }

    /**
     * 图片分享
     */
    private static void shareImage(ShareContent content) {
        if (api == null) {
            K3Logger.e("share error,wx api is null");
            return;
        }

        // A missing file and one that is there but does not decode (cut short, not an image) fail
        // the same way.
        boolean isImageExist = isLocalFileValid(content.imagePath);
        // decodeLocalBitmap is only reached after the path passed isLocalFileValid, so it never
        // gets a null path here.
        Bitmap bitmap = isImageExist ? decodeLocalBitmap(content.imagePath) : null;
        if (bitmap == null) {
            if (WeChatShare.context != null)
                K3ToastUtils.showLong(context, "分享图下载失败，请重试");
            K3Logger.e("shareWXImage 分享图下载失败，请重试");
            return;
        }

        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // The thumbnail is scaled to exactly 150 by 150, ignoring aspect ratio. It has to be made
        // before the full image is recycled, since scaling reads those pixels.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = ThumbnailUtil.compressThumb(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("img");
        req.message = msg;
        req.scene = WeChatShare.shareScene;

        api.sendReq(req);
    }

    /**
     * 视频分享
     */
    private static void shareVideo(ShareContent content) {
        if (api == null) {
            K3Logger.e("share error,wx api is null");
            return;
        }

        // Only the thumbnail file is checked; videoUrl is sent as given.
        boolean isThumbExist = isLocalFileValid(content.thumbPath);
        if (!isThumbExist) {
            if (WeChatShare.context != null)
                K3ToastUtils.showLong(context, "分享缩略图下载失败，请重试");
            K3Logger.e("shareWXVideo 分享缩略图下载失败，请重试");
            return;
        }

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = content.videoUrl;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = content.title;
        msg.description = content.description;

        Bitmap bitmap = decodeLocalBitmap(content.thumbPath);
        msg.thumbData = ThumbnailUtil.compressThumb(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("video");
        req.message = msg;
        req.scene = WeChatShare.shareScene;
        //发起分享
        api.sendReq(req);
    }

    /**
     * 链接分享
     */
    private static void shareWebpage(ShareContent content) {
        if (api == null) {
            K3Logger.e("share error,wx api is null");
            return;
        }

        // webpageUrl is used unless it is null or empty, in which case content.url is used.
        String url = TextUtils.isEmpty(content.webpageUrl) ? content.url : content.webpageUrl;
        String title = content.title;
        String description = content.description;
        String thumbPath = content.thumbPath;

        boolean isThumbExist = isLocalFileValid(thumbPath);
        if (!isThumbExist) {
            if (WeChatShare.context != null)
                K3ToastUtils.showLong(context, "分享缩略图下载失败，请重试");
            K3Logger.e("shareWXUrl 分享缩略图下载失败，请重试");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        Bitmap bitmap = decodeLocalBitmap(thumbPath);
        message.thumbData = ThumbnailUtil.compressThumb(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("webpage");
        req.message = message;
        req.scene = WeChatShare.shareScene;
        api.sendReq(req);
    }

    /**
     * Tags a request with its kind and the current time in milliseconds, such as "img12345" at
     * 12345 ms; a null kind gives just the number.
     */
    private static String makeTransaction(String transaction) {
        return (transaction == null) ? String.valueOf(System.currentTimeMillis()) :
                transaction + System.currentTimeMillis();
    }

    /**
     * 检测本地分享图、缩略图文件是否OK
     *
     * @param filePath 本地filepath
     * @return true：ok  false：no ok
     */
    private static boolean isLocalFileValid(String filePath) {
        // Checks only that a path was given and that the file exists, not that it can be read or
        // decoded.
        if (TextUtils.isEmpty(filePath)) {
            K3Logger.e("本地分享图或缩略图字段为空");
            return false;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            K3Logger.e("本地分享图或缩略图不存在：" + filePath);
            return false;
        }
        return true;
    }

    /**
     * 解析本地图片
     *
     * @param imagePath 图片路径
     * @return 结果bitmap
     */
    private static Bitmap decodeLocalBitmap(String imagePath) {
        Bitmap bitmap = null;
        // new File throws NullPointerException on a null path, so each caller checks the path with
        // isLocalFileValid first.
        File file = new File(imagePath);
        if (file.exists()) {
            // decodeFile returns null when the file cannot be decoded, so a null result means
            // missing or undecodable.
            bitmap = BitmapFactory.decodeFile(imagePath);
        }

        return bitmap;
    }


    /**
     * getLoadingDialog keeps an existing dialog for the same activity. A new activity gets a new
     * dialog, since one built for an earlier activity can't show once that one is gone.
     */
    public static void setActivity(Activity activity) {
        // Compared by reference, so only a different Activity object discards the cached dialog.
        if (WeChatShare.activity != activity) {
            loadingDialog = null;
        }
        WeChatShare.activity = activity;
        loadingDialog = getLoadingDialog(activity);
    }

    /**
     * Builds a dialog only when none is cached; while one exists, the activity argument is not
     * used.
     */
    private static K3CircleProgressLoadingDialog getLoadingDialog(Activity activity) {
        if (loadingDialog == null) {
            loadingDialog = new K3CircleProgressLoadingDialog.Builder(activity)
                    .build();
        }
        return loadingDialog;
    }

    public static void showLoading() {
        if (WeChatShare.activity == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = getLoadingDialog(WeChatShare.activity);
        }
        // Skips a finishing activity and an already showing dialog, so a repeated call does not
        // show it twice.
        if (!WeChatShare.activity.isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        K3Logger.d("showLoading() loadingDialog.isShowing = " + loadingDialog.isShowing() + "  loadingDialog=" + loadingDialog.toString());
    }

    /**
     * Both references are dropped even when the activity is finishing and the dialog is not
     * dismissed. showLoading then does nothing until setActivity runs again.
     */
    public static void dismissLoading() {
        if (WeChatShare.activity == null || loadingDialog == null) {
            return;
        }

        if (!WeChatShare.activity.isFinishing() && loadingDialog != null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = null;
        WeChatShare.activity = null;
    }

}
