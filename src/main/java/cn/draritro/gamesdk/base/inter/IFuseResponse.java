/*
 * The channel service receives this object in its init call and reports each step's outcome
 * through it. The codes mix widths: reloginOnFinish takes an int, while the other result methods
 * take a long.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;

import org.json.JSONObject;

/**
 * 渠道把结果交给融合的回调；code 0 为成功
 */
public interface IFuseResponse {

    void onInit(long code, String switchData);

    void onLogin(long code, String msg, ChannelLoginResult channel, IResponse<JSONObject> extResp);

    void onLogout(long code, String msg);

    void reloginOnFinish(int code, String msg);

    void onExit(long code, String msg);

    void onPayFinish(long code, String msg);

    /**
     * 渠道调用融合的功能（如 checkOrderStatus），结果交给 callback
     */
    void invokeFuseMethod(Activity activity, String action, Object data, K3RequestCallback callback);
}
