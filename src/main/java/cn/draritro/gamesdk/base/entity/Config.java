/*
 * Plain holder for runtime settings such as channel id, versions and ad extras, with all fields
 * public.
 */
package cn.draritro.gamesdk.base.entity;

import org.json.JSONObject;

/**
 * 融合的运行配置
 */
public class Config {

    public boolean isH5Game;
    public int channelId;
    public String fuseVersion;
    public String huaweiCompanyName;
    public String fromId3k;
    public String channelName;
    public String channelVersion;
    public JSONObject extAd;

    @Override
    public String toString() {
        // Prints every field except the company-name one.
        return "Config{isH5Game=" + isH5Game + ", channelId=" + channelId + ", fuseVersion=" + fuseVersion
                + ", channelName=" + channelName + ", channelVersion=" + channelVersion + ", fromId3k=" + fromId3k
                + ", extAd=" + extAd + "}";
    }
}
