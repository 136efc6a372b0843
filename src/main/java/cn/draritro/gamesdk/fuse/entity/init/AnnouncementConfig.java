/*
 * Parsed form of the init announcement, built only by parse from InitBean's union.announcement
 * object.
 */
package cn.draritro.gamesdk.fuse.entity.init;

import org.json.JSONObject;

/**
 * 初始化公告（union.announcement）
 */
public class AnnouncementConfig {
    public String title;
    public String content;
    /** 1 外跳浏览器，0 内置网页 */
    public int jumpType;
    public String jumpUrl;
    public String announceUrl;
    public String imageUrl;
    public int blackShow;
    /** 1 关闭公告后退出游戏 */
    public int exitGame;

    /**
     * Returns null for a null object. Text fields go through InitBean.str, so a missing or
     * JSON-null key gives null. Int fields default to 0, e.g. a missing jump_type reads as 0, the
     * in-app page.
     */
    static AnnouncementConfig parse(JSONObject obj) {
        if (obj == null) return null;
        AnnouncementConfig c = new AnnouncementConfig();
        c.title = InitBean.str(obj, "title");
        c.content = InitBean.str(obj, "content");
        c.jumpType = obj.optInt("jump_type");
        c.jumpUrl = InitBean.str(obj, "jump_url");
        c.announceUrl = InitBean.str(obj, "announce_url");
        c.imageUrl = InitBean.str(obj, "image_url");
        c.blackShow = obj.optInt("black_show");
        c.exitGame = obj.optInt("exit_game");
        return c;
    }
}
