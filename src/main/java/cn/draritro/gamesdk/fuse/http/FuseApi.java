/*
 * Static entry points for the fused SDK backend, plus resolution of the service domains those
 * calls depend on. Most request methods build an org.json body with a "common" block from
 * RequestBase and hand it to FuseRequestSender. Several of them read the static
 * RequestBase.appContext rather than their context argument. Domains are resolved in this order:
 * usable ping results cached in shared preferences, then the primary host, then a backup server,
 * then a built-in default list. applyDomainConfig writes the first entry of each list into
 * HostBase and, once privacy is agreed, starts pings whose results replace unreachable hosts and
 * refill the preference cache. A single static Timer can retry the primary host every 300 seconds
 * until a response has code 0.
 */
package cn.draritro.gamesdk.fuse.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.draritro.component.tools.category.K3JSONObjectCategoryKt;
import cn.draritro.component.tools.category.K3StringCategoryKt;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.http.HostBase;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.base.track.TrackListener;
import cn.draritro.gamesdk.base.util.network.DomainCheckPing;
import cn.draritro.gamesdk.base.util.network.DomainsCheckCallback;
import cn.draritro.gamesdk.base.util.network.DomainsCheckEnum;
import cn.draritro.gamesdk.base.util.network.DomainsCheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuseApi extends RequestBase {

    /**
     * The one shared retry timer; it is null whenever no refresh is scheduled, and stopDomainTimer
     * resets it to null.
     */
    private static Timer refreshTimer;
    /**
     * Guards against scheduling twice. It is set before the timer is created and cleared together
     * with refreshTimer in stopDomainTimer.
     */
    private static boolean domainTimerStarted = false;

    /**
     * Runs init, then registers a listener that the tracker queries on demand. Values are
     * therefore computed at each query rather than captured at registration.
     */
    public static void initEventTracking(Context context) {
        init(context);
        EventTrackManager.getInstance().setTrackListener(new TrackListener() {

            @Override
            public JSONObject getCommonParam() {
                // Uses the static appContext, not the context passed to initEventTracking.
                return RequestBase.getCommonParams(RequestBase.appContext);
            }

            @Override
            public JSONObject getRoleParam() {
                return RequestBase.getRoleInfo();
            }

            @Override
            public String getFuseDomain() {
                // The static field is read on every call, so a later reassignment of it is seen by
                // the tracker.
                return HostFuse.BASIC_URL_SDK_TRACK_DATA;
            }
        });
    }

    /**
     * 公告
     */
    public static void requestDowntime(
            final Context context,
            final K3RequestCallback callback
    ) {
        // BASIC_URL_DOWNTIME may already have been replaced by the first "halt_notice_url" entry
        // in applyDomainConfig, so the hit URL depends on whether domain config has loaded.
        FuseRequestSender.sendMapRequest(context, HostBase.BASIC_URL_DOWNTIME, null, callback, K3LogMode.INIT);
    }

    /**
     * 域名api：缓存域名 + 域名check + 定时请求域名
     */
    public static void fetchDomains(
            final Context context,
            final K3RequestCallback callback
    ) {
        // Network and cache work happens only while HostBase has no hosts. On both cache paths the
        // callback receives null rather than a K3ResultInfo, so callers must accept a null result.
        if (HostBase.isCacheEmpty()) {
            K3Logger.d(K3LogMode.INIT, "[域名内存缓存]是空的，开始获取接口域名...");
            // 从文本缓存和消息缓存中，都是空的，那么才能访问接口，去获取域名
            String jsonCache = K3FileHelper.getStringFromSp(context, "domain_json", "json", "");
            boolean success = applyDomainJson(jsonCache);
            if (success) {
                K3Logger.d("本地domain有数据，解析全部域名成功");
                if (callback != null) {
                    callback.onResponse(null);
                }
                // 启动定时器，定时去刷新域名
                startDomainTimer(context);
            } else {
                // Neither the cache nor memory gave hosts, so the three-step network fallback in
                // requestDomainList runs, starting from the primary host.
                requestDomainList(context, HostFuse.BASIC_URL_HOST, callback);
            }
        } else {
            K3Logger.d(K3LogMode.INIT, "[域名内存缓存]不是空的，跳过接口获取域名");
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    /**
     * Returns true only if at least one cached ping marked usable filled the HostBase cache.
     * Example: two cached entries, both unusable, give no updateHost call; isCacheEmpty stays true
     * (it was empty on entry from fetchDomains), so the method returns false.
     */
    private static boolean applyDomainJson(String jsonCache) {
        if (TextUtils.isEmpty(jsonCache)) {
            return false;
        }
        // A null list is treated like an empty cache and the method returns false.
        List<DomainCheckPing> listPing = DomainCheckPing.getByJson(jsonCache);
        if (listPing != null) {
            for (DomainCheckPing ping : listPing) {
                // ping可用
                if (ping.usable) {
                    HostBase.updateHost(ping);
                }
            }
            if (HostBase.isCacheEmpty()) {
                return false;
            }
            // Refreshes the tracker only after at least one host has been applied.
            HostFuse.updateTracker();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches domain JSON from host. If applyDomainConfig rejects it, the method fetches from the
     * backup server; if that also fails, it applies the built-in default list. The callback fires
     * exactly once on either branch, carrying the response of the last request actually made.
     */
    private static void requestDomainList(
            final Context context,
            String host,
            final K3RequestCallback callback
    ) {
        K3Logger.d(K3LogMode.INIT, "获取接口域名开始");
        FuseRequestSender.sendMapRequest(context, host, null, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                // Success here means the body was non-empty and its "domain" and optional "cdn"
                // sections parsed. A failing ping setup does not count as failure.
                boolean success = applyDomainConfig(context, resultInfo.data);
                if (success) {
                    if (callback != null) {
                        callback.onResponse(resultInfo);
                    }
                } else {
                    // 改用备用服务器获取域名，仍失败则使用代码里的默认域名
                    FuseRequestSender.sendMapRequest(context, HostFuse.BASIC_URL_HOST_SERVER, null, new K3RequestCallback() {
                        @Override
                        public void onResponse(K3ResultInfo resultInfo) {
                            boolean success = applyDomainConfig(context, resultInfo.data);
                            if (!success) {
                                // The default list is a JSON string in the same shape as a server
                                // response. Its own result is ignored, and the callback still
                                // receives the backup server's resultInfo.
                                applyDomainConfig(context, HostFuse.BASIC_URL_HOST_LIST_DEFAULT);
                            }
                            if (callback != null) {
                                callback.onResponse(resultInfo);
                            }
                        }
                    }, K3LogMode.INIT);
                }
            }
        }, K3LogMode.INIT);
    }

    /**
     * Expects
     * {"domain":{"gnsdk_domain":[..],"gnuser_domain":[..],...},"cdn":{"halt_notice_url":[..],"news_url":[..]}}.
     * Returns false for empty input or a parse exception in the first try block. Host fields
     * assigned before such an exception stay assigned even though false is returned.
     */
    private static boolean applyDomainConfig(final Context context, String jsonString) {
        boolean success = false;
        if (!(jsonString == null || TextUtils.isEmpty(jsonString))) {
            success = true;
            try {
                JSONObject json = new JSONObject(jsonString);
                JSONObject domain = json.getJSONObject("domain");
                // A missing or non-array key yields an empty list, not an exception, so that host
                // keeps its previous value. Only a missing "domain" object aborts the whole parse.
                List<String> gnsdk = parseDomainArray(domain, "gnsdk_domain");
                List<String> gnuser = parseDomainArray(domain, "gnuser_domain");
                List<String> gnpay = parseDomainArray(domain, "gnpay_domain");
                List<String> ucenter = parseDomainArray(domain, "ucenter_domain");
                List<String> kpay = parseDomainArray(domain, "kpay_domain");
                // The first entry, already given an https prefix by parseDomainArray, becomes the
                // active host. The full list goes to DomainsCheckUtils, whose ping results supply
                // alternates later.
                if (gnsdk.size() > 0) {
                    HostBase.GNSDK_HOST = gnsdk.get(0);
                    DomainsCheckUtils.setDomain(DomainsCheckEnum.gnsdk, gnsdk);
                }
                if (gnuser.size() > 0) {
                    HostBase.GNUSER_HOST = gnuser.get(0);
                    DomainsCheckUtils.setDomain(DomainsCheckEnum.gnuser, gnuser);
                }
                if (gnpay.size() > 0) {
                    HostBase.GNPAY_HOST = gnpay.get(0);
                    DomainsCheckUtils.setDomain(DomainsCheckEnum.gnpay, gnpay);
                }
                if (ucenter.size() > 0) {
                    HostBase.KKK_UCENTER_HOST = ucenter.get(0);
                    DomainsCheckUtils.setDomain(DomainsCheckEnum.ucenter, ucenter);
                }
                if (kpay.size() > 0) {
                    HostBase.KKK_KPAY_HOST = kpay.get(0);
                    DomainsCheckUtils.setDomain(DomainsCheckEnum.kpay, kpay);
                }

                // "cdn" is optional. When it is present, both arrays are required, because
                // getJSONArray throws and the method returns false.
                if (K3JSONObjectCategoryKt.hasJsonKey(json, "cdn")) {
                    JSONObject cdn = json.getJSONObject("cdn");
                    JSONArray noticeCdnList = cdn.getJSONArray("halt_notice_url");
                    JSONArray redDotCdnList = cdn.getJSONArray("news_url");
                    List<String> domainHaltList = new ArrayList<>();
                    List<String> domainNewsList = new ArrayList<>();
                    // Unlike the domain lists, CDN URLs are stored as given, without
                    // appendHttpsProtocol.
                    for (int i = 0; i < noticeCdnList.length(); i++) {
                        domainHaltList.add(noticeCdnList.getString(i));
                    }
                    for (int i = 0; i < redDotCdnList.length(); i++) {
                        domainNewsList.add(redDotCdnList.getString(i));
                    }
                    if (domainHaltList.size() > 0) {
                        HostBase.BASIC_URL_DOWNTIME = domainHaltList.get(0);
                        DomainsCheckUtils.setDomain(DomainsCheckEnum.halt_notice, domainHaltList);
                    }
                    if (domainNewsList.size() > 0) {
                        HostBase.KKK_RED_DOT = domainNewsList.get(0);
                        DomainsCheckUtils.setDomain(DomainsCheckEnum.news, domainNewsList);
                    }
                }
                // Called once after every host field for this response is set.
                HostFuse.updateTracker();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                return success;
            }
            // 域名检测出错不影响已解析的结果
            try {
                // Pings, and therefore the "domain_json" cache, happen only after the privacy flag
                // is stored as true. Until then, each fetchDomains with an empty memory cache goes
                // to the network.
                boolean agreePrivacy = K3FileHelper.getBoolFromSp(context, "dialog_yinsi_is_agree", "is_agree");
                if (agreePrivacy) {
                    // The callback is registered before startPing is called.
                    DomainsCheckUtils.setCallback(new DomainsCheckCallback() {
                        @Override
                        public void onFinish(List<DomainCheckPing> listPing) {
                            // 接下来是执行将不ping的域名替换成ping的域名
                            if (listPing != null) {
                                // For each unusable entry, every usable entry of the same domain
                                // type is applied through updateHost in list order. Example: gnsdk
                                // entries [a unusable, b usable, c usable] give updateHost(b) then
                                // updateHost(c). If nothing is unusable, no host changes.
                                for (DomainCheckPing ping1 : listPing) {
                                    if (!ping1.usable) {
                                        for (DomainCheckPing ping2 : listPing) {
                                            if (ping1.getDomainType() == ping2.getDomainType() && ping2.usable) {
                                                K3Logger.d("域名[" + ping1 + "]ping不通，要替换的域名信息为: " + ping2);
                                                HostBase.updateHost(ping2);
                                                HostFuse.updateTracker();
                                            }
                                        }
                                    }
                                }
                                // 检测结果存文本缓存
                                String jsonCache = DomainCheckPing.toJson(listPing);
                                K3FileHelper.setStringToSp(context, "domain_json", "json", jsonCache);
                            }
                        }
                    });
                    DomainsCheckUtils.startPing();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 每300秒请求域名
     */
    private static void startDomainTimer(final Context context) {
        if (domainTimerStarted) {
            return;
        }
        domainTimerStarted = true;
        // With the flag already checked, this also avoids replacing a live Timer if the flag and
        // field ever disagree.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    requestDomainList(context, HostFuse.BASIC_URL_HOST, new K3RequestCallback() {
                        @Override
                        public void onResponse(K3ResultInfo result) {
                            if (result.code == 0) {
                                // 成功的话，就结束定时，因为如果成功的话，那么肯定已经有ping成功的接口了
                                stopDomainTimer();
                            }
                        }
                    });
                }
            };
            long period = 300;
            // period is in seconds, so 300 * 1000 = 300000 ms is used as both the initial delay
            // and the interval.
            refreshTimer.schedule(task, period * 1000, period * 1000);
            K3Logger.d(K3LogMode.INIT, "域名定时器即将在" + period + "秒后执行...");
        }
    }

    /**
     * Resets both the flag and the field so a later cached fetchDomains can schedule a new timer.
     * Timer.cancel does not interrupt a task that is already running.
     */
    private static void stopDomainTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            domainTimerStarted = false;
            refreshTimer = null;
            K3Logger.d(K3LogMode.INIT, "释放域名定时器");
        }
    }

    /**
     * Never returns null. On a missing key or a bad element, the JSONException is caught and the
     * entries collected so far are returned, which is empty for a missing key.
     */
    private static List<String> parseDomainArray(JSONObject jsonObject, String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(K3StringCategoryKt.appendHttpsProtocol(jsonArray.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 融合初始化
     */
    public static void requestFuseInit(final Context context, final K3RequestCallback callback) {
        K3Logger.d(K3LogMode.INIT, "请求融合初始化接口...");
        JSONObject param = new JSONObject();
        try {
            param.put("common", getCommonParams(context));
            param.put("package", getPackageParams(context));
            param.put("device", getDeviceParams(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_INIT_SDK, param, callback, K3LogMode.INIT);
    }

    /**
     * 登录融合
     */
    public static void requestLogin(
            final Context context,
            final JSONObject extChannelJO,
            final K3RequestCallback callback
    ) {
        // user_id comes from the login singleton. reg_type and ext_channel are sent only when
        // extChannelJO is non-null, and reg_type defaults to 0 when that object lacks it. A
        // non-numeric reg_type makes getInt throw, so the request goes without reg_type and
        // ext_channel.
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "请求融合登录接口...");
        JSONObject param = new JSONObject();
        try {
            param.put("common", getCommonParams(appContext));
            param.put("user_id", CommonBackLoginInfo.getInstance().userId);
            if (extChannelJO != null) {
                if (extChannelJO.has("reg_type")) {
                    param.put("reg_type", extChannelJO.getInt("reg_type"));
                } else {
                    param.put("reg_type", 0);
                }
                param.put("ext_channel", extChannelJO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_USER_LOGIN, param, callback, K3LogMode.LOGIN_REGISTER);
    }

    /**
     * 角色融合接口
     */
    public static void reportRoleInfo(final Context context, final int uploadType, final KKKGameRoleData roleData) {
        // Logging happens before the guard. With no logged-in userId the method returns without
        // sending anything. The request is sent with a null callback, so the caller never learns
        // the outcome.
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "请求融合角色接口" + uploadType + "...");
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            return;
        }
        JSONObject param = null;
        try {
            param = buildRoleParams(roleData);
            param.put("common", getCommonParamsWithAction(appContext, KKKGameRoleData.getRoleActionID()));
            // upload_type is sent as a string, e.g. uploadType 2 becomes "2".
            param.put("upload_type", "" + uploadType);
            param.put("is_skip_realname", CommonBackLoginInfo.getInstance().isSkipRealname);
            param.put("user_id", CommonBackLoginInfo.getInstance().userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_REPORT_ROLE_INFO, param, null, K3LogMode.LOGIN_REGISTER);
    }

    /**
     * 角色时长上报
     */
    public static void reportRoleOnlineTime(final Context context, final KKKGameRoleData data, final K3RequestCallback callback) {
        K3Logger.d("请求融合角色时长上报接口...");
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            return;
        }
        JSONObject param = null;
        try {
            param = buildRoleParams(data);
            param.put("common", getCommonParamsWithAction(appContext, KKKGameRoleData.getRoleActionID()));
            // The interval reported is whatever heartbeat_interval the login singleton currently
            // holds.
            param.put("interval_time", CommonBackLoginInfo.getInstance().heartbeat_interval);
            param.put("user_id", CommonBackLoginInfo.getInstance().userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_REPORT_ROLE_ONLINE_TIME, param, callback, K3LogMode.LOGIN_REGISTER);
    }

    /**
     * 角色时长上报，版权包不上传角色信息
     */
    public static void reportPermissionRoleOnlineTime(final Context context, final K3RequestCallback callback) {
        // Hits the same endpoint as reportRoleOnlineTime but sends no role fields and a fixed
        // interval_time of 0. The common block here carries no role action ID.
        K3Logger.d("请求融合版权包角色时长上报接口...");
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            return;
        }
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("common", getCommonParams(appContext));
            param.put("interval_time", 0);
            param.put("user_id", CommonBackLoginInfo.getInstance().userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_REPORT_ROLE_ONLINE_TIME, param, callback, K3LogMode.LOGIN_REGISTER);
    }

    /**
     * 分享上报
     *
     * @param shareID  分享的ID号，可传
     */
    public static void requestShare(final Context context, final int shareID, final KKKGameRoleData data, final K3RequestCallback callback) {
        // Skipped silently without a logged-in user. share_id is sent as a string. The common
        // block is built without the role action ID, unlike the role report.
        K3Logger.d("请求融合分享接口...");
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            return;
        }
        JSONObject param = null;
        try {
            param = buildRoleParams(data);
            param.put("common", getCommonParams(appContext));
            param.put("share_id", "" + shareID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URI_SHARE, param, callback, K3LogMode.NONE);
    }

    /**
     * 实名认证融合
     */
    public static void requestRealName(
            final Context context,
            final String realName,
            final String idNumber,
            final String userId,
            final int pos,
            final K3RequestCallback callback
    ) {
        // There is no login guard here; user_id is taken from the argument, not from the login
        // singleton.
        K3Logger.d("请求融合实名认证接口...");
        JSONObject param = new JSONObject();
        try {
            param.put("common", getCommonParams(appContext));
            param.put("user_id", userId);
            param.put("real_name", realName);
            param.put("id_number", idNumber);
            param.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_REAL_NAME, param, callback, K3LogMode.LOGIN_REGISTER);
    }

    /**
     * 家长模式密码操作
     */
    public static void setParentMode(
            final Context context,
            final String userId,
            final int optType,
            final String password,
            final K3RequestCallback callback
    ) {
        // opt_type and password are passed through unchanged; any meaning of opt_type is decided
        // by the server.
        K3Logger.d("家长模式设置密码...");
        JSONObject param = new JSONObject();
        try {
            param.put("common", getCommonParams(appContext));
            param.put("user_id", userId);
            param.put("opt_type", optType);
            param.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_SET_PARENT_MODE, param, callback, K3LogMode.LOGIN_REGISTER);
    }

    /**
     * 支付下单融合
     */
    public static void requestOrder(
            final Context context,
            final KKKGameChargeInfo chargeInfo,
            final JSONObject extChannelJO,
            final K3RequestCallback callback
    ) {
        // org.json's put with a null value removes the key, so a null extChannelJO simply omits
        // "ext_channel". order_amount is sent as a string. Role and server fields are nested under
        // "role_info" rather than at top level.
        K3Logger.d(K3LogMode.PAY, "请求融合下单接口...");
        JSONObject param = new JSONObject();
        try {
            param.put("common", getCommonParams(appContext));
            param.put("ext_channel", extChannelJO);
            param.put("user_id", chargeInfo.getUid());
            param.put("role_channel_id", chargeInfo.getCpRoleChannelId());
            param.put("sign", chargeInfo.getCpSign());
            param.put("notify_url", chargeInfo.getCallbackURL());
            param.put("callback_info", chargeInfo.getCallBackInfoCP());
            param.put("product_id", chargeInfo.getProductIdCp());
            param.put("order_amount", "" + chargeInfo.getAmount());

            JSONObject jsonRoleInfo = new JSONObject();
            jsonRoleInfo.put("server_id", chargeInfo.getServerId());
            jsonRoleInfo.put("server_name", chargeInfo.getServerName());
            jsonRoleInfo.put("role_id", chargeInfo.getRoleId());
            jsonRoleInfo.put("role_level", chargeInfo.getRoleLevel());
            jsonRoleInfo.put("role_name", chargeInfo.getRoleName());
            putRoleField("guild_level", chargeInfo.getSociatylevel(), jsonRoleInfo);
            putRoleField("fort_level", chargeInfo.getFortlevel(), jsonRoleInfo);
            putRoleField("pet_level", chargeInfo.getPetlevel(), jsonRoleInfo);
            param.put("role_info", jsonRoleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_ORDER, param, callback, K3LogMode.PAY);
    }

    /**
     * 华为订单通知融合
     */
    public static void requestHuaweiOrderNotice(
            final Context context,
            final JSONObject postData,
            final K3RequestCallback callback
    ) {
        // Adds "common" into the caller's own postData object, so the caller's object is changed
        // by this call.
        K3Logger.d(K3LogMode.PAY, "请求融合华为通知发货接口...");
        try {
            postData.put("common", getCommonParams(appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_HUAWEI_ORDER_NOTICE, postData, callback, K3LogMode.PAY);
    }

    /**
     * 客服、联系我们
     */
    public static void requestCustomerService(final Context context, final KKKGameRoleData roleData, final K3RequestCallback callback) {
        // There is no login guard, and the body carries role fields plus a common block with the
        // role action ID. The request goes to the role-info URL.
        K3Logger.d("请求融合客服接口...");
        JSONObject param = null;
        try {
            param = buildRoleParams(roleData);
            param.put("common", getCommonParamsWithAction(appContext, KKKGameRoleData.getRoleActionID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_GET_ROLE_INFO, param, callback, K3LogMode.NONE);
    }

    /**
     * 实名认证GM链接
     */
    public static void requestRealNameGmPage(Context context, K3RequestCallback callback) {
        // Shares its endpoint with requestMinorGmPage; jump_type 0 selects this page and 1 selects
        // the minor-mode one.
        K3Logger.d("请求融合实名页面接口...");
        JSONObject param = new JSONObject();
        try {
            param.put("common", getCommonParamsWithAction(appContext, KKKGameRoleData.getRoleActionID()));
            param.put("user_id", CommonBackLoginInfo.getInstance().userId);
            param.put("jump_type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_GET_REAL_NAME_GM_URL, param, callback, K3LogMode.NONE);
    }

    /**
     * 青少年模式GM链接
     */
    public static void requestMinorGmPage(Context context, K3RequestCallback callback) {
        K3Logger.d("请求青少年模式GM接口...");
        JSONObject param = new JSONObject();
        try {
            param.put("common", getCommonParamsWithAction(appContext, KKKGameRoleData.getRoleActionID()));
            param.put("user_id", CommonBackLoginInfo.getInstance().userId);
            param.put("jump_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_GET_REAL_NAME_GM_URL, param, callback, K3LogMode.NONE);
    }

    /**
     * 查询订单状态
     */
    public static void queryOrderStatus(
            final Context context,
            final String order,
            final K3RequestCallback callback
    ) {
        // A broad Exception catch means any failure while building the body still sends the
        // request with whatever was put.
        K3Logger.d(K3LogMode.PAY, "请求融合查询订单状态接口...");
        JSONObject param = new JSONObject();
        try {
            param.put("order_id", order);
            param.put("common", getCommonParams(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_ORDER_STATUS, param, callback, K3LogMode.PAY);
    }

    /**
     * 查询ysdk余额
     */
    public static void queryYsdkBalance(
            final Context context,
            final JSONObject postData,
            final K3RequestCallback callback
    ) {
        // The caller's postData gets "common" added in place and is sent through sendYsdkRequest
        // instead of sendJsonRequest.
        K3Logger.d(K3LogMode.PAY, "请求融合应用宝查询余额接口...");
        try {
            postData.put("common", getCommonParams(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendYsdkRequest(context, HostFuse.BASIC_URL_YSDK_BALANCE, postData, callback, K3LogMode.PAY);
    }

    /**
     * 通知发货给融合
     */
    public static void requestYsdkOrderNotice(
            final Context context,
            final String channelName,
            final String orderNotice,
            final JSONObject channelParams,
            final K3RequestCallback callback
    ) {
        // Posts to a URL supplied by the caller rather than a HostFuse constant. On either early
        // return the callback is never invoked, so a caller waiting on it gets no result.
        K3Logger.d(K3LogMode.PAY, "请求融合应用宝通知发货接口...");
        // 1. 检查原json是否是空的
        if (channelParams == null) {
            Log.e("K3Log", "channelParams json data is null");
            return;
        }
        // 2. 检查url是否也是空的
        if (orderNotice == null) {
            Log.e("K3Log", "orderNotice url is null");
            // The toast is posted through K3MainThreadExecutor because Android toasts must be
            // shown from the main thread, and this method may be called from a network callback
            // thread.
            K3MainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    K3ToastUtils.showLong(RequestBase.appContext, "支付通知url为空");
                }
            });
            return;
        }
        try {
            channelParams.put("common", getCommonParams(appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, orderNotice, channelParams, callback, K3LogMode.PAY);
    }

    /**
     * 从融合获取隐私配置
     */
    public static void requestPrivacyConfig(final Context context, final K3RequestCallback callback) {
        // Sends the same common and package blocks as requestFuseInit, without device params, and
        // builds them from the context argument.
        K3Logger.d(K3LogMode.PAY, "请求融合获取隐私配置接口...");
        JSONObject param = new JSONObject();
        try {
            param.put("common", getCommonParams(context));
            param.put("package", getPackageParams(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_YINSI_CONFIG, param, callback, K3LogMode.INIT);
    }
}
