/*
 * Stand-in for the fusion platform server's state (README, "Stand-ins"): what its operator would
 * configure (public fields with plain defaults; a test may set them) and what it keeps per run
 * (users by channel openid, numbered orders, the reports it received). The Fuse*Routes files
 * answer the SDK's endpoints from the request and this state, in the server's envelope
 * {"code":int,"msg":str,"data":{...}}.
 */
package cn.draritro.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FuseData {

    // ---- operator settings ----
    /** halt notice window "yyyy-MM-dd HH:mm:ss"; null start means no notice */
    public volatile String haltStart, haltEnd, haltContent = "服务器维护中";
    public volatile int privacyEnable = 1, privacyVersion = 1, agreementStatus = 1;
    /** union.announcement, union.update_cfg, config.login_notice; null leaves them out */
    public volatile JSONObject announcement, updateCfg, loginNotice;
    /** login's addiction_cfg (heartbeat and real-name prompt) */
    public volatile JSONObject addictionCfg = obj("heartbeat_enable", 0, "heartbeat_interval", 60, "realname_enable", 0, "realname_msg", "");
    /** the online-time answer's addiction_cfg: status 0 nothing, 1 countdown then exit, 2 real name or exit */
    public volatile JSONObject onlineAddiction = obj("status", 0, "msg", "");
    /** login's teenager_info; null leaves it out */
    public volatile JSONObject teenagerInfo;
    /** login's cp_ext, the game's own extra as a JSON string; null leaves it out */
    public volatile String cpExt;
    /** real name of a minor intercepts the login when set */
    public volatile boolean interceptMinors;
    /** login's is_bind_phone */
    public volatile int bindPhone;
    public volatile String qqGroupSecret = "";

    // ---- kept per run ----
    public static class User {
        public String openid, userId, idNumber, realName, parentPassword;
        public int age, sex, logins;
    }

    public static class Order {
        public String orderId, userId, productId, amount;
        public boolean paid;
    }

    final Map<String, User> usersByOpenid = new LinkedHashMap<>();
    final Map<String, User> usersById = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** what the reporting endpoints received, each as "path body" lines, in order */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public synchronized User user(String userId) {
        return usersById.get(userId);
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /** The store's answer for a test: the order counts as paid from now on. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** The reports sent to one path, as JSON bodies. */
    public List<JSONObject> reports(String path) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (reports) {
            for (String r : reports) {
                if (r.startsWith(path + " ")) {
                    try {
                        list.add(new JSONObject(r.substring(path.length() + 1)));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return list;
    }

    // ---- envelope ----
    /** A business error: answered as {"code":code,"msg":msg}. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Api {
        Object answer(JSONObject request) throws Exception;
    }

    /** Registers path: the JSON body (empty for GET) goes to api, its data (null: none) comes back enveloped. */
    static void api(PlatformServer server, String path, Api api) {
        server.route(path, exchange -> {
            JSONObject answer = new JSONObject();
            try {
                String text = new String(PlatformServer.body(exchange), StandardCharsets.UTF_8).trim();
                Object data = api.answer(text.isEmpty() ? new JSONObject() : new JSONObject(text));
                answer.put("code", 0).put("msg", "").putOpt("data", data);
            } catch (Fail f) {
                put(answer, "code", f.code, "msg", f.getMessage());
            } catch (Exception e) {
                put(answer, "code", 500, "msg", e.toString());
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            PlatformServer.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Registers path as a reporting endpoint: the body is kept, the answer is empty data. */
    void report(PlatformServer server, String path) {
        api(server, path, req -> {
            reports.add(path + " " + req);
            return null;
        });
    }

    static JSONObject obj(Object... keyValues) {
        return put(new JSONObject(), keyValues);
    }

    static JSONObject put(JSONObject json, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
