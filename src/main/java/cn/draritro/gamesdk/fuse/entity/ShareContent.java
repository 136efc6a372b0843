package cn.draritro.gamesdk.fuse.entity;

/**
 * 微信分享内容
 * type 1 文本，2 图片，3 视频，4 网页；scene 1 聊天，2 朋友圈
 */
public class ShareContent {
    public int type;
    public int scene;
    public String text;
    public String imagePath;
    public String thumbPath;
    public String videoUrl;
    public String title;
    public String description;
    public String webpageUrl;
    public String url;
}
