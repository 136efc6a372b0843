// Stand-in for DefaultChannel, channel 0: the SDK's own sign-in and billing (its account and payment
// screens are not part of this source). Init answers success at once; sign-in answers the account below
// through the fuse response (or a failure when a test sets loginCancel); charge answers unpaid unless a
// test sets payPaid. It has no exit view of its own, so the SDK's quit dialog shows. Sign-in and pay
// answers are posted to the main looper.
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.channel.BaseChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultChannel extends BaseChannel {

    // what a test may choose
    public static String loginUserName = "kkk_player";
    public static String loginOpenId = "kkk_openid_1";
    public static boolean loginCancel = false;
    public static boolean payPaid = false;

    @Override
    public String getChannelVersion() {
        return "1.0.0";
    }

    @Override
    public String getChannelName() {
        return "kkk";
    }

    @Override
    public void init(Activity activity, KKKGameInitInfo initInfo, IFuseResponse fuseResponse) {
        super.init(activity, initInfo, fuseResponse);
        if (fuseResponse != null) {
            fuseResponse.onInit(0L, "初始化成功");
        }
    }

    @Override
    public void login(Activity activity, LoginInfo loginInfo) {
        this.activity = activity;
        post(new Runnable() {
            @Override
            public void run() {
                if (fuseResponse == null) {
                    return;
                }
                if (loginCancel) {
                    fuseResponse.onLogin(-1L, "渠道登录失败", null, null);
                    return;
                }
                JSONObject userData = new JSONObject();
                try {
                    userData.put("openid", loginOpenId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChannelLoginResult result = new ChannelLoginResult(userData);
                result.userId = loginOpenId;
                result.userName = loginUserName;
                fuseResponse.onLogin(0L, "渠道登录成功", result, null);
            }
        });
    }

    @Override
    public void charge(Activity activity, KKKGameChargeInfo chargeInfo, JSONObject result) {
        this.activity = activity;
        post(new Runnable() {
            @Override
            public void run() {
                if (fuseResponse != null) {
                    fuseResponse.onPayFinish(payPaid ? 0L : -2L, payPaid ? "支付成功" : "支付失败");
                }
            }
        });
    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData data) {
    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData data) {
    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData data) {
    }

    @Override
    public boolean hasExitView() {
        return false;
    }

    @Override
    public boolean showExitView(Activity activity) {
        return false;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
