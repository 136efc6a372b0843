/*
 * Wraps a channel's extra order parameters in one public JSONObject field set at construction.
 */
package cn.draritro.gamesdk.base.entity;

import org.json.JSONObject;

/**
 * 渠道的下单扩展参数，作为融合下单的 ext_channel 上送
 */
public class OrderExtParams {

    public JSONObject params;

    public OrderExtParams(JSONObject params) {
        this.params = params;
    }
}
