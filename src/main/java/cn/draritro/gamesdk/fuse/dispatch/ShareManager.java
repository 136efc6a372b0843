/*
 * Handles the game's share requests: "wechat" shares are built here, and every other target goes
 * to the channel. init creates the WeChatShare api from the app id in FuseInitManager's initBean,
 * and share depends on that api through isWechatEnable. share parses the params JSON and routes
 * targets other than "wechat" to extendChannelFunctionExecute. For a "wechat" share it fills a
 * ShareContent for WeChatShare.share, then reports the shareId to the server and sends a track
 * event.
 */
package cn.draritro.gamesdk.fuse.dispatch;

import android.app.Activity;
import android.text.TextUtils;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.IChannelExtendFunction;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.fuse.entity.ShareContent;
import cn.draritro.gamesdk.fuse.entity.init.InitBean;
import cn.draritro.gamesdk.fuse.http.FuseApi;
import cn.draritro.gamesdk.fuse.util.share.WeChatShare;

import org.json.JSONObject;

/**
 * 融合分享管理 单例类
 * params of extendFunctionExecute("share"): {"target":"wechat" (default) or a channel's target,
 * "shareId", "optionId", "position", and the ShareContent fields: "type", "scene", "text",
 * "imagePath", "thumbPath", "videoUrl", "title", "description", "webpageUrl", "url"}.
 */
public class ShareManager {

    private static ShareManager instance = null;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * 融合初始化成功后，用下发的微信 AppID 创建分享Api
     */
    public void init(Activity activity) {
        // A missing level in initBean.union.shareCfg, or an empty app id, leaves WeChatShare.api
        // unset, so isWechatEnable stays false and every "wechat" share only toasts.
        InitBean initBean = FuseInitManager.getInstance().initBean;
        if (initBean == null || initBean.union == null || initBean.union.shareCfg == null
                || TextUtils.isEmpty(initBean.union.shareCfg.wechatAppId)) {
            K3Logger.d("share init -> initBean.union.share_cfg.wechat_app_id is empty");
            return;
        }
        WeChatShare.createApi(activity.getApplicationContext(), initBean.union.shareCfg.wechatAppId);
    }

    public boolean isWechatEnable() {
        // Needs both an api from init and the app installed; the null check comes first, so
        // isWXAppInstalled is never called on a missing api.
        return WeChatShare.api != null && WeChatShare.api.isWXAppInstalled();
    }

    public void share(Activity activity, KKKGameRoleData roleData, String params, Object data, IChannelExtendFunction channelExtendFunction) {
        JSONObject obj;
        try {
            // Params that aren't JSON are only logged, and nothing is shared or reported.
            obj = new JSONObject(params);
        } catch (Exception e) {
            K3Logger.e("share -> params is not json: " + params);
            return;
        }
        // A missing target counts as "wechat", e.g. {"type":1,"text":"hi"} shares through
        // WeChatShare.
        String target = obj.optString("target", "wechat");
        // 微信以外的分享交给渠道
        if (!"wechat".equals(target)) {
            // The channel receives the original params text, not the parsed object.
            channelExtendFunction.extendChannelFunctionExecute(activity, "share", params, data);
            return;
        }
        if (!isWechatEnable()) {
            K3ToastUtils.showLong(activity, "未安装微信或未配置微信分享");
            return;
        }
        ShareContent content = new ShareContent();
        // Missing keys give 0 for ints and "" for strings, so no ShareContent field is left null.
        content.type = obj.optInt("type");
        content.scene = obj.optInt("scene");
        content.text = obj.optString("text");
        content.imagePath = obj.optString("imagePath");
        content.thumbPath = obj.optString("thumbPath");
        content.videoUrl = obj.optString("videoUrl");
        content.title = obj.optString("title");
        content.description = obj.optString("description");
        content.webpageUrl = obj.optString("webpageUrl");
        content.url = obj.optString("url");
        WeChatShare.share(content);

        // A missing shareId reports 0; the track event always sends share_result "1" once share is
        // called, because no share outcome is read here.
        int shareId = obj.optInt("shareId");
        FuseApi.requestShare(activity, shareId, roleData, null);
        // share_id,option_id,share_type,share_target,share_result,position
        EventTrackManager.getInstance().invokeTrackEvent(activity, 10, 100001, "" + shareId, obj.optString("optionId"),
                "" + content.type, target, "1", obj.optString("position"));
    }
}
