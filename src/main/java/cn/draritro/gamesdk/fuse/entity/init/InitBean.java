/*
 * Turns the fuse init response JSON into nested objects: parse reads the union and config branches
 * into the nested classes. Each sub-object is built only when its JSON object is present, so
 * callers must null-check every level. Text fields go through str, which keeps missing and
 * JSON-null keys as null, while ints default to 0. login_info and report_events stay as JSON text,
 * and the raw response is kept for toString.
 */
package cn.draritro.gamesdk.fuse.entity.init;

import org.json.JSONObject;

/**
 * 融合初始化返回的配置；JSON的键为下划线形式，字段为驼峰形式
 */
public class InitBean {
    public Union union;
    public InitConfig config;
    /** login_info as JSON text, handed to the channel's login */
    public String loginInfo;
    /**
     * The input text exactly as parse received it, returned by toString.
     */
    private String raw;

    public static class Union {
        public PrivacyCfg privacyCfg;
        public H5Cfg h5Cfg;
        public MediaCfg mediaCfg;
        public String tkid;
        public UpdateCfg updateCfg;
        public AnnouncementConfig announcement;
        public QqGroup qqGroup;
        public ShareCfg shareCfg;
    }

    public static class PrivacyCfg {
        public String gameCfgUrl;
    }

    public static class H5Cfg {
        public String gameUrl;
    }

    public static class MediaCfg {
        /** report_events as JSON text */
        public String reportEvents;
    }

    public static class UpdateCfg {
        public String updateUrl;
        public int updateType;
        public String taskId;
        public String title;
        public String content;
    }

    public static class QqGroup {
        public String secret;
    }

    public static class ShareCfg {
        /** 微信分享的 AppID */
        public String wechatAppId;
    }

    public static class InitConfig {
        public Agreement agreement;
        public LoginNotice loginNotice;
    }

    public static class Agreement {
        public int status;
    }

    public static class LoginNotice {
        public String title;
        public String content;
        /** 0 内置网页，1 手机浏览器 */
        public int openType;
        public String url;
        public String imageExtra;
        public String imageUrl;
        /** 0 展示一次，1 每次都展示 */
        public int showAgain;
    }

    /**
     * @return null when data is not the init config
     */
    public static InitBean parse(String data) {
        try {
            JSONObject root = new JSONObject(data);
            InitBean bean = new InitBean();
            bean.raw = data;
            // login_info may be any JSON value, and toString keeps it as text, e.g. an object
            // becomes its JSON string.
            bean.loginInfo = root.has("login_info") ? root.get("login_info").toString() : null;
            // A missing or non-object union leaves bean.union null; config below is handled the
            // same way.
            JSONObject u = root.optJSONObject("union");
            if (u != null) {
                Union union = bean.union = new Union();
                union.tkid = str(u, "tkid");
                // The local o is reused for each sub-object, and each branch reassigns it before
                // reading it.
                JSONObject o = u.optJSONObject("privacy_cfg");
                if (o != null) {
                    union.privacyCfg = new PrivacyCfg();
                    union.privacyCfg.gameCfgUrl = str(o, "game_cfg_url");
                }
                if ((o = u.optJSONObject("h5_cfg")) != null) {
                    union.h5Cfg = new H5Cfg();
                    union.h5Cfg.gameUrl = str(o, "game_url");
                }
                if ((o = u.optJSONObject("media_cfg")) != null) {
                    union.mediaCfg = new MediaCfg();
                    union.mediaCfg.reportEvents = o.has("report_events") ? o.get("report_events").toString() : null;
                }
                if ((o = u.optJSONObject("update_cfg")) != null) {
                    UpdateCfg c = union.updateCfg = new UpdateCfg();
                    c.updateUrl = str(o, "update_url");
                    c.updateType = o.optInt("update_type");
                    // Unlike the str fields, a missing task_id gives "0" rather than null, and a
                    // numeric task_id becomes its text.
                    c.taskId = o.optString("task_id", "0");
                    c.title = str(o, "title");
                    c.content = str(o, "content");
                }
                // AnnouncementConfig.parse returns null when announcement is absent, matching how
                // the other sub-objects are left null.
                union.announcement = AnnouncementConfig.parse(u.optJSONObject("announcement"));
                if ((o = u.optJSONObject("qq_group")) != null) {
                    union.qqGroup = new QqGroup();
                    union.qqGroup.secret = str(o, "secret");
                }
                if ((o = u.optJSONObject("share_cfg")) != null) {
                    union.shareCfg = new ShareCfg();
                    union.shareCfg.wechatAppId = str(o, "wechat_app_id");
                }
            }
            JSONObject c = root.optJSONObject("config");
            if (c != null) {
                InitConfig config = bean.config = new InitConfig();
                JSONObject o = c.optJSONObject("agreement");
                if (o != null) {
                    config.agreement = new Agreement();
                    config.agreement.status = o.optInt("status");
                }
                if ((o = c.optJSONObject("login_notice")) != null) {
                    LoginNotice n = config.loginNotice = new LoginNotice();
                    n.title = str(o, "title");
                    n.content = str(o, "content");
                    n.openType = o.optInt("open_type");
                    n.url = str(o, "url");
                    n.imageExtra = str(o, "image_extra");
                    n.imageUrl = str(o, "image_url");
                    n.showAgain = o.optInt("show_again");
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A missing or null key gives null. */
    static String str(JSONObject obj, String key) {
        // A present non-string value comes back as text, e.g. {"tkid":5} gives "5".
        return obj.isNull(key) ? null : obj.optString(key);
    }

    @Override
    public String toString() {
        // Returns the original response text; it is null only for an instance not built by parse.
        return raw;
    }
}
