/*
 * Connects the game's common channel layer to VivoUnionSDK for application-time setup,
 * initialization, login, payment, exit, role reporting, order reconciliation and an update check,
 * and reports outcomes through the inherited fuseResponse. initApplication must run before init,
 * since it loads appId, reads the stored privacy consent and registers the missing-order handler.
 * init then registers the account callback, which records openId, and charge later passes openId
 * to the SDK. After a payment, and for each order the SDK reports as missing, checkOrderState asks
 * the fuse layer's checkOrderStatus method for the order state and reports paid orders back to the
 * SDK. channelUpdate signs a request with HMAC-SHA256, asks for the online version code and opens
 * the store's update page when that version is newer.
 */
package cn.draritro.gamesdk.channel.impl.vivo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.draritro.component.tools.device.K3DeviceHelper;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.K3NetworkHelper;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.BaseChannel;

import com.alibaba.fastjson.JSON;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Holds state shared by the callbacks. appId and privacyAgreed are set in initApplication, and
 * openId is set by the account callback. channelInfo is set only when the SDK's channel-info
 * callback fires, so init and getDataJson see null until then.
 */
public class CommonSdkImplVivo extends BaseChannel {
    /**
     * Stays null until initApplication runs. init treats an empty value as a failed
     * initialization, and charge passes this value to the pay builder.
     */
    private String appId = null;
    // vivo的openId,就是用户的唯一标识
    private String openId;
    // 是否同意隐私政策
    private boolean privacyAgreed = false;
    /** vivo投放广告信息 */
    private String channelInfo;

    /**
     * application时最先调用初始化
     */
    @Override
    public void initApplication(Application application) {

        K3Logger.d(K3LogMode.INIT, "获取vivo投放广告信息");
        // The value arrives through the callback. init copies it into the config only if it is
        // already set when init runs.
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String channelInfo) {
                // 这里对获取的投放信息做处理
                CommonSdkImplVivo.this.channelInfo = channelInfo;
                K3Logger.d(K3LogMode.INIT, "vivo投放广告信息获取回调");
            }
        });
        appId = "" + MetaDataUtil.getAppIdString(application);

        //隐私合规
        privacyAgreed = K3FileHelper.getBoolFromSp(application, "dialog_yinsi_is_agree", "is_agree");
        if (privacyAgreed) {
            VivoUnionSDK.onPrivacyAgreed(application);
        }
        //补单处理
        VivoUnionSDK.registerMissOrderEventHandler(application, new MissOrderEventHandler() {
            @Override
            public void process(List orders) {
                if (orders != null && orders.size() > 0) {
                    K3Logger.d(K3LogMode.PAY, "vivo 检查补单程序开始... size=" + orders.size());
                    // Each order is checked without a delayed retry and with report set to true
                    // for the completion report. The unchecked cast relies on the SDK supplying
                    // OrderResultInfo items.
                    for (OrderResultInfo orderResultInfo : (List<OrderResultInfo>) orders) {
                        checkOrderState(orderResultInfo, false, true);
                    }
                    // Empties the SDK's list once every order has been handed to checkOrderState.
                    // The checks themselves finish later, asynchronously.
                    orders.clear();
                }
            }
        });

    }

    /**
     * 渠道版本号，接入渠道接口调用说明文档上的版本号 [渠道号,描述]
     */
    @Override
    public String getChannelVersion() {
        // Fixed version text for this channel. init logs the same literal separately, so both must
        // be changed together.
        return "4.7.7.1";
    }

    /**
     * 渠道名称 [渠道号,描述]
     */
    @Override
    public String getChannelName() {
        return "vivo";
    }

    /**
     * 渠道初始化方法 [初始化]
     */
    @Override
    public void init(final Activity activity, KKKGameInitInfo kkkGameInitInfo, IFuseResponse iFuseResponse) {
        super.init(activity, kkkGameInitInfo, iFuseResponse);
        // 调用sdk初始化

        K3Logger.d(K3LogMode.INIT, "vivo init sdk. appId=" + appId + " CHANNEL_VERSION=4.7.7.1");
        // appId is still null when initApplication has not run. In that case init reports -1 and
        // returns before the account callback is registered.
        if (TextUtils.isEmpty(appId)) {
            if (fuseResponse != null) {
                fuseResponse.onInit(-1L, "初始化失败，参数为空");
            }
            return;
        }

        // If consent was not stored at application time, it is reported here. This means the SDK
        // has been told of consent whenever init gets past the appId check.
        if (!privacyAgreed) {
            VivoUnionSDK.onPrivacyAgreed(this.activity);
        }
        // When present, channelInfo is wrapped under the key channelInfo and stored as the
        // config's extAd. Otherwise only a log line is written.
        if (!TextUtils.isEmpty(channelInfo)) {
            try {
                JSONObject object = new JSONObject();
                object.put("channelInfo", channelInfo);
                K3Logger.d(K3LogMode.INIT, "init ext_ad : " + object);
                if (kkkGameInitInfo.getConfig() != null) {
                    kkkGameInitInfo.getConfig().extAd = object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            K3Logger.d(K3LogMode.INIT, "未获取到vivo投放广告信息");
        }
        // 回调初始化成功
        if (fuseResponse != null) {
            // Success is reported before the account callback is registered. The callback below is
            // what turns SDK account events into onLogin and onLogout.
            fuseResponse.onInit(0L, "初始化成功");
        }
        // 设置账号回调
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String username, String openid, String authToken) {
                // Skips the event when the shared login record already holds a user id, so a
                // repeated SDK login does not produce a second onLogin. onVivoAccountLogout clears
                // that id, which lets the next login through.
                if (!TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
                    // 已经登录，不再重复回调
                    return;
                }

                // 将openid和authtoken交给服务端验证
                JSONObject jsonObject = new JSONObject();
                try {
                    K3Logger.d("onVivoAccountLogin username=" + username
                                + " openid=" + openid);
                    // Kept for charge, which sends it as the external user id.
                    openId = openid;
                    jsonObject.put("openid", openid);
                    jsonObject.put("authtoken", authToken);
                    jsonObject.put("platform_api_version", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is built even if filling the JSON threw; it then carries only the
                // fields put before the failure. userId and userName are set directly from the SDK
                // values.
                ChannelLoginResult channelLoginResult = new ChannelLoginResult(jsonObject);
                channelLoginResult.userId = openid;
                channelLoginResult.userName = username;

                if (fuseResponse != null) {
                    // Login is reported before the missing-order query that follows, which uses
                    // the same openid.
                    fuseResponse.onLogin(0L, "渠道登录成功", channelLoginResult, null);
                }
                //补单检查一次
                VivoUnionSDK.queryMissOrderResult(openid);
            }

            @Override
            public void onVivoAccountLogout(int code) {
                // 清除登录信息
                CommonBackLoginInfo.getInstance().userId = "";
                // After logout, a charge sends an empty external user id until the next login sets
                // openId again.
                openId = "";
                if (fuseResponse != null) {
                    fuseResponse.onLogout(0L, "账号登出");
                }
            }

            @Override
            public void onVivoAccountLoginCancel() {
                // 取消登录按登录失败回调
                if (fuseResponse != null) {
                    // Reported as a login failure with code -1 and null for both result arguments.
                    fuseResponse.onLogin(-1L, "渠道登录失败", null, null);
                }
            }
        });
    }

    /**
     * 渠道登陆 [登陆]
     *
     * @param activity
     * @param loginInfo
     */
    @Override
    public void login(Activity activity, LoginInfo loginInfo) {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "vivo login.");
        // Stores the activity so that later asynchronous work, such as checkOrderState, uses the
        // most recent one.
        this.activity = activity;
        VivoUnionSDK.login(activity);
    }

    /**
     * 远程充值扩展参数 [支付]
     *
     * @param activity
     * @param chargeInfo
     * @return
     */
    @Override
    public OrderExtParams getOrderExtParams(Activity activity, KKKGameChargeInfo chargeInfo) {
        try {
            JSONObject object = new JSONObject();
            object.put("productName", chargeInfo.getProductName());
            // The description is the amount divided by 100, times the rate, followed by the
            // product name. For example, amount 600 and rate 10 put the number 60 before the name;
            // its exact text depends on the getters' numeric types. The platform_api_version here
            // is 2, against 1 in the login payload.
            object.put("productDesc", (chargeInfo.getAmount() / 100 * chargeInfo.getRate()) + chargeInfo.getProductName());
            object.put("platform_api_version", 2);
            return new OrderExtParams(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws, so callers can receive null.
        return null;
    }

    /**
     * 渠道充值 [支付]
     *
     * @param activity       {@link Activity}
     * @param kkkGameChargeInfo    充值信息，包括服务器id，角色id，订单号等
     * @param platformOrderExt 由服务器提供的支付扩展信息
     */
    @Override
    public void charge(final Activity activity, KKKGameChargeInfo kkkGameChargeInfo, JSONObject platformOrderExt) {
        K3Logger.d(K3LogMode.PAY, "vivo charge.");
        this.activity = activity;
        String notifyUrl = null;
        String signature = "";
        try {
            // Both values come from the server's ext_channel_resp object. A missing signature
            // stays an empty string, while a missing notifyUrl stays null and stops the charge
            // below.
            if (platformOrderExt.has("ext_channel_resp")) {
                JSONObject jsonObject = platformOrderExt.getJSONObject("ext_channel_resp");
                if (jsonObject.has("signature")) {
                    signature = jsonObject.getString("signature");
                }
                if (jsonObject.has("notifyUrl")) {
                    notifyUrl = jsonObject.getString("notifyUrl");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 服务端回调地址不能为空
        if (TextUtils.isEmpty(notifyUrl)) {
            // This path only logs and shows a toast. No onPayFinish is sent, so the caller gets no
            // pay result for it.
            K3Logger.d(K3LogMode.PAY, "vivo charge. notifyUrl is empty");
            K3ToastUtils.showLong(activity, "回调地址为空取消支付");
            return;
        }
        // Uses the same formula as getOrderExtParams, so the text sent to the SDK matches what
        // that method builds.
        final String productDesc = (kkkGameChargeInfo.getAmount() / 100 * kkkGameChargeInfo.getRate()) + kkkGameChargeInfo.getProductName();
        K3Logger.d(K3LogMode.PAY, "vivo charge. userId=" + getUserId() + " openId=" + openId);
        // Price and order amount are both the charge amount in cents as text, so 600 becomes
        // "600". openId is empty or null if no SDK login has been recorded.
        VivoUnionSDK.payV2(activity, new VivoPayInfo.Builder()
                        //appId 开发者id
                        .setAppId(appId)
                        //订单号
                        .setCpOrderNo(kkkGameChargeInfo.getOrderId())
                        //商品金额。注意：金额度是分
                        .setProductPrice("" + kkkGameChargeInfo.getAmount())
                        //商品描述
                        .setProductDes(productDesc)
                        //订单金额. 注意：金额度是分
                        .setOrderAmount("" + kkkGameChargeInfo.getAmount())
                        //商品名称
                        .setProductName(kkkGameChargeInfo.getProductName())
                        //CP服务端回调地址
                        .setNotifyUrl(notifyUrl)
                        //服务端返回的vivo签名
                        .setVivoSignature(signature)
                        //用户openId
                        .setExtUid(openId)
                        .build(),
                new VivoPayCallback() {
                    @Override
                    public void onVivoPayResult(int code, final OrderResultInfo orderInfo) {
                        K3Logger.d(K3LogMode.PAY, "vivo onVivoPayResult: " + orderInfo.toString());
                        // Code 0 is reported as success at once, and the order is then verified.
                        // The first check runs after 2 seconds with retry on, so an order not yet
                        // seen as paid is checked once more 20 seconds later, about 22 seconds
                        // after the result. Any other code is reported as -2.
                        if (code == 0) {
                            if (fuseResponse != null) {
                                fuseResponse.onPayFinish(0L, "支付成功");
                            }

                            // 延时2秒后查询订单状态
                            K3MainThreadExecutor.executeDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkOrderState(orderInfo, true, false);
                                }
                            }, 2000);
                        } else {
                            if (fuseResponse != null) {
                                fuseResponse.onPayFinish(-2L, "支付失败");
                            }
                        }
                    }
                });
    }

    /**
     * 发布渠道是否有游戏退出界面 [退出]
     *
     * @return
     */
    @Override
    public boolean hasExitView() {
        // Returning true tells the common layer that showExitView supplies the exit dialog.
        return true;
    }

    /**
     * 若发布渠道拥有游戏退出界面 [退出]
     *
     * @param activity
     * @return
     */
    @Override
    public boolean showExitView(final Activity activity) {
        // Cancel maps to onExit -1 and confirm to onExit 0. The method returns true at once,
        // before the user chooses, because the choice comes back through the callback.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                if (fuseResponse != null) {
                    fuseResponse.onExit(-1L, "继续游戏");
                }
            }

            @Override
            public void onExitConfirm() {
                if (fuseResponse != null) {
                    fuseResponse.onExit(0L, "游戏退出");
                }
            }

        });
        return true;
    }

    /**
     * 渠道上报创建角色事件 [上报游戏数据]
     *
     * @param activity
     * @param kkkGameRoleData
     */
    @Override
    public void roleCreate(Activity activity, KKKGameRoleData kkkGameRoleData) {
        // 不支持，不需要实现
    }

    /**
     * 渠道上报登陆游戏事件 [上报游戏数据]
     *
     * @param activity
     * @param kkkGameRoleData
     */
    @Override
    public void roleLogin(Activity activity, KKKGameRoleData kkkGameRoleData) {
        // Passes role id, level, name and server id into the SDK role info. The fifth field is
        // always the fixed text "无".
        VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(kkkGameRoleData.getRoleId(),
                kkkGameRoleData.getRoleLevel(),
                kkkGameRoleData.getRoleName(),
                kkkGameRoleData.getServerId(),
                "无");
        VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
    }

    /**
     * 渠道上报角色升级事件 [上报游戏数据]
     *
     * @param activity
     * @param kkkGameRoleData
     */
    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData kkkGameRoleData) {
        // 不支持，不需要实现
    }

    /**
     * 主动补单方法
     *
     * @param orderResultInfo vivo的SDK接口返回的订单信息
     * @param retry           未支付时是否延时再查询一次
     * @param report          上报订单完成时传给vivo的标记
     */
    private void checkOrderState(final OrderResultInfo orderResultInfo, final boolean retry, final boolean report) {
        K3Logger.d("checkOrderState " + orderResultInfo.getCpOrderNumber());
        // Without an activity or a response handler, the order is not checked and nothing is
        // reported. this.activity is assigned in login and charge.
        if (this.activity == null || fuseResponse == null) {
            return;
        }
        // Sends the game order number to the fuse layer's checkOrderStatus method. The status
        // field in the JSON reply decides what happens next.
        fuseResponse.invokeFuseMethod(this.activity, "checkOrderStatus", orderResultInfo.getCpOrderNumber(), new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                try {
                    // An empty data string does nothing. A missing or non-integer status throws
                    // JSONException, which is only printed.
                    if (!TextUtils.isEmpty(resultInfo.data)) {
                        final JSONObject jsonObject = new JSONObject(resultInfo.data);
                        final int status = jsonObject.getInt("status");
                        K3Logger.d(K3LogMode.PAY, "getOrderStateByVivo status: " + status);
                        switch (status) {
                            case 0:
                            case 1: //未支付或不存在
                                K3Logger.d(K3LogMode.PAY,
                                        "查询的订单[" + orderResultInfo.getCpOrderNumber() + "]未支付或不存在");
                                // The delayed re-check passes retry as false, so each order is
                                // re-queried at most once from here. report is carried over
                                // unchanged.
                                if (retry) {
                                    K3MainThreadExecutor.executeDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkOrderState(orderResultInfo, false, report);
                                        }
                                    }, 20000);
                                }
                                break;
                            case 2: //支付成功
                                K3Logger.d(K3LogMode.PAY,
                                        "查询的订单[" + orderResultInfo.getCpOrderNumber() + "]支付成功，通知vivo");
                                // Completion is reported as a one-item list holding the SDK
                                // transaction number, not the game order number. The report flag
                                // is true for orders from the missing-order handler and false
                                // after a direct payment.
                                List<String> orderList = new ArrayList<String>();
                                orderList.add(orderResultInfo.getTransNo());
                                VivoUnionSDK.reportOrderComplete(orderList, report);
                                break;
                            // Any other status is ignored, and the order is left unreported.
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取额外配置信息（vivo投放广告信息）
     */
    @Override
    public JSONObject getDataJson() {
        JSONObject exJson = new JSONObject();
        try {
            // If channelInfo is still null, org.json's put removes the key, so the returned object
            // is empty rather than holding a null entry.
            exJson.put("channelInfo", this.channelInfo);
        } catch (JSONException e) {
            K3Logger.d("vivo put ext JSONException");
            e.printStackTrace();
        }
        return exJson;
    }

    /**
     * 渠道检查更新
     *
     * @param activity
     */
    @Override
    public void channelUpdate(final Activity activity) {
        try {
            final String packageName = activity.getPackageName();
            final String androidVersion = K3DeviceHelper.getSystemVersion();
            final String model = K3DeviceHelper.getModel();
            final int versionCode = K3FileHelper.getVersionCode(activity);
            final String account = MetaDataUtil.getVivoAccount(activity);
            final String appkey = MetaDataUtil.getAppkey(activity);
            final long timestamp = System.currentTimeMillis();
            // If MetaDataUtil yields no account or no app key, the update check is skipped
            // silently.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(appkey)) {
                return;
            }
            String method = "getOnlineVersion";
            // The signature covers account, timestamp, method and the three biz fields. The
            // request body repeats these same values, so they must match what is signed. If
            // signing fails, sign is null and org.json's put leaves the key out.
            String sign = buildSign(appkey, account, timestamp, method, packageName, androidVersion, model);
            JSONObject json = new JSONObject();
            json.put("account", account);
            json.put("timestamp", timestamp);
            json.put("method", method);
            json.put("sign", sign);

            JSONObject bizParam = new JSONObject();
            bizParam.put("packageName", packageName);
            bizParam.put("androidVersion", androidVersion);
            bizParam.put("model", model);

            json.put("bizParam", bizParam);
            K3NetworkHelper.postByApplicationJson(activity,
                    "https://gamegateway.vivo.com.cn/gateway/developer/game/publish/v1/getOnlineVersion", json, new K3RequestCallback() {
                        @Override
                        public void onResponse(K3ResultInfo resultInfo) {
                            // A non-zero transport code, or a non-zero code in the body, ends the
                            // check with no message. data.versionCode arrives as a string and is
                            // parsed to an int, and any parse or missing-field error is swallowed
                            // by the catch.
                            if (resultInfo.code != 0) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(resultInfo.data);
                                int code = jsonObject.getInt("code");
                                if (code != 0) {
                                    return;
                                }
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                String token = jsonData.getString("token");
                                int onlineVersionCode = Integer.parseInt(jsonData.getString("versionCode"));

                                // versionCode is the installed version, read before the request
                                // was sent.
                                openUpdatePage(activity, onlineVersionCode, versionCode, token);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the sorted key=value payload and signs it with the app key. Returns null if the HMAC
     * step fails.
     */
    private String buildSign(String appKey, String account, long timestamp, String method, String packageName,
                                 String androidVersion, String model) {
        // 1. 组装业务请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", account);
        params.put("timestamp", timestamp);
        params.put("method", method);

        // A TreeMap keeps bizParam's keys sorted, so its JSON in the payload lists androidVersion,
        // model, then packageName. The outer HashMap needs no order because buildSignPayload sorts
        // its keys.
        Map<String, Object> bizParam = new TreeMap<String, Object>();
        bizParam.put("packageName", packageName);
        bizParam.put("androidVersion", androidVersion);
        bizParam.put("model", model);
        params.put("bizParam", bizParam);

        // 2. 构建待签名字符串
        String signPayload = buildSignPayload(params);

        // 3. 使用 HmacSHA256 算法 + appKey 进行签名
        return hmacSha256(signPayload, appKey);
    }

    /**
     * Builds the text to sign from the keys in sorted order, joined as key=value with "&". The
     * "sign" key and null values are skipped, and bizParam is written as JSON. For example, with
     * account A and timestamp 123 the result is
     * "account=A&bizParam={...}&method=getOnlineVersion&timestamp=123".
     */
    private static String buildSignPayload(Map<String, Object> params) {
        // 排序
        List<String> keys = new ArrayList<String>(params.keySet());
        // Keys sort in String natural order, which compares UTF-16 code units, so an uppercase key
        // would sort before any lowercase one.
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if ("sign".equals(key)) {
                continue;
            }
            Object value = params.get(key);
            if (value == null) {
                continue;
            }

            sb.append(key).append("=");
            if ("bizParam".equals(key)) {
                // bizParam is serialized with fastjson, so the nested map appears as JSON text.
                // Other values use their toString; a long timestamp, for example, prints as plain
                // digits.
                sb.append(JSON.toJSONString(value)).append("&");
            } else {
                sb.append(value).append("&");
            }
        }

        // 删除最后一个 &
        if (sb.length() > 0) {
            // Drops the trailing separator left by the loop. An empty map gives an empty string.
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Keys the MAC with the UTF-8 bytes of the app key and hashes the UTF-8 bytes of the payload.
     * The 32-byte result becomes 64 lowercase hex characters. Any failure is printed and null is
     * returned.
     */
    private static String hmacSha256(String data, String key) {
        try {
            byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            byte[] macData = mac.doFinal(data.getBytes(Charset.forName("UTF-8")));
            return toHex(macData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each signed byte is shifted into the range 0 to 255 and written as two lowercase hex digits.
     * For example, -1 becomes 255 and "ff", and 10 becomes "0a" thanks to the added leading zero.
     */
    private static String toHex(byte[] bytes) {
        final int len = bytes.length;
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            int b = bytes[i];
            while (b < 0) {
                b += 256;
            }
            if (b < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(b, 16));
        }
        return sb.toString();
    }


    /**
     * Acts only when the online version code is greater than the installed one and a token is
     * present. For example, online 12 against installed 11 opens the page, while equal or lower
     * versions do nothing.
     */
    private void openUpdatePage(Activity activity, int onlineVersionCode, int versionCode, String token) {
        try {
            String packageName = activity.getPackageName();
            if (onlineVersionCode > versionCode && token != null) {
                // The link carries the package name in several query fields, along with the
                // download token from the response.
                Uri uri = new Uri.Builder()
                        .scheme("vivogame")
                        .authority("game.vivo.com")
                        .appendPath("openjump")
                        .appendQueryParameter("j_type", "1")
                        .appendQueryParameter("action", "1")
                        .appendQueryParameter("update", "1")
                        .appendQueryParameter("pkgName", packageName)
                        .appendQueryParameter("t_from", packageName)
                        .appendQueryParameter("spPkgName", "gamecp.vivo.com.cn")
                        .appendQueryParameter("cpPkgName", packageName)
                        .appendQueryParameter("downloadToken", token)
                        .build();
                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                appStoreIntent.setData(uri);
                // The view intent gets NEW_TASK and CLEAR_TOP. If no app handles the link,
                // startActivity throws and the catch below swallows the exception.
                appStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(appStoreIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
