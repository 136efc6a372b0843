/*
 * Sends fuse API requests through K3NetworkHelper and unwraps the server's envelope before the
 * caller sees it. GET requests go through sendMapRequest and JSON posts through sendJsonRequest,
 * which sendYsdkRequest calls unchanged. Every path wraps the caller's callback with unwrap.
 */
package cn.draritro.gamesdk.fuse.http;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.K3NetworkHelper;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 融合接口请求
 * The server answers {"code":int,"msg":str,"data":{...}}. Callers get code and msg as sent and data
 * as the inner JSON text; a request that fails on the way gets code -1. The result is never null.
 */
public class FuseRequestSender {

    public static void sendMapRequest(Context context, String url, Map<String, String> params,
                                      K3RequestCallback callback, K3LogMode logMode) {
        // GET logging is left to K3NetworkHelper, which receives logMode; the post path logs the
        // request itself.
        K3NetworkHelper.getRequest(context, url, params, unwrap(url, callback, logMode), logMode);
    }

    public static void sendJsonRequest(Context context, String url, JSONObject body,
                                       K3RequestCallback callback, K3LogMode logMode) {
        K3Logger.d(logMode, "request " + url + " " + body);
        K3NetworkHelper.postByApplicationJson(context, url, body, unwrap(url, callback, logMode));
    }

    public static void sendYsdkRequest(Context context, String url, JSONObject body,
                                       K3RequestCallback callback, K3LogMode logMode) {
        sendJsonRequest(context, url, body, callback, logMode);
    }

    private static K3RequestCallback unwrap(final String url, final K3RequestCallback callback, final K3LogMode logMode) {
        return new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo raw) {
                // Starts as a failure result, so any path that doesn't overwrite it reaches the
                // caller as code -1 with data "".
                K3ResultInfo result = new K3ResultInfo();
                result.code = -1;
                result.msg = "网络请求失败";
                result.data = "";
                try {
                    // Only a transport code 0 with a body is parsed; otherwise the transport's
                    // msg, when present, replaces the default failure text.
                    if (raw != null && raw.code == 0 && !TextUtils.isEmpty(raw.data)) {
                        JSONObject envelope = new JSONObject(raw.data);
                        // getInt throws when code is missing or not a number, which lands in the
                        // catch; e.g. {"msg":"ok"} reaches the caller as -1 with the parse-failure
                        // message.
                        result.code = envelope.getInt("code");
                        result.msg = envelope.optString("msg");
                        Object data = envelope.opt("data");
                        // A missing or JSON-null data gives "", and an object gives its JSON text,
                        // e.g. {"code":0,"data":{"order_id":"a1"}} yields data {"order_id":"a1"}.
                        result.data = data == null || data == JSONObject.NULL ? "" : data.toString();
                    } else if (raw != null && !TextUtils.isEmpty(raw.msg)) {
                        result.msg = raw.msg;
                    }
                } catch (Exception e) {
                    result.code = -1;
                    result.msg = "返回数据解析失败";
                    result.data = "";
                }
                K3Logger.d(logMode, "response " + url + " code=" + result.code + " msg=" + result.msg + " data=" + result.data);
                // A null caller callback is allowed, and the response is still logged.
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        };
    }
}
