/*
 * Plain holder for a channel login result. The constructor sets only userData and leaves the other
 * public fields at their defaults.
 */
package cn.draritro.gamesdk.base.entity;

import org.json.JSONObject;

/**
 * 渠道登录结果；userData 交给融合服务端验证
 */
public class ChannelLoginResult {

    public String userId;
    public String userName;
    public JSONObject userData;
    public boolean isChangeUser;

    public ChannelLoginResult(JSONObject userData) {
        this.userData = userData;
    }
}
