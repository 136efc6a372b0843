/*
 * Its three getters split event data into common JSON, role JSON and the upload address.
 */
package cn.draritro.gamesdk.base.track;

import org.json.JSONObject;

/**
 * 打点需要的公共信息、角色信息和上报地址，由融合接口层提供
 */
public interface TrackListener {

    JSONObject getCommonParam();

    JSONObject getRoleParam();

    /**
     * 打点上报的完整地址
     */
    String getFuseDomain();
}
