// Stand-in for VivoUnionSDK of vivo's union SDK (com.vivo.unionsdk.open, a vendor AAR not served by
// any registry): the store's sign-in, billing, exit view and reports. Written from what
// CommonSdkImplVivo calls. Sign-in answers the account below (or a cancel) through the registered
// VivoAccountCallback; pay answers unpaid unless a test sets payPaid; exit shows a choice and answers
// it; the missed-order handler, payments and reports are kept for tests to read. Answers are posted
// to the main looper, as the store's own screens would give them.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {

    // what a test may choose
    /** the account login answers */
    public static String loginUserName = "vivo_player";
    public static String loginOpenId = "vivo_openid_1";
    public static String loginAuthToken = "vivo_token_1";
    /** true: login answers a cancel */
    public static boolean loginCancel = false;
    /** true: payV2 answers paid (code 0); otherwise unpaid (code -1) */
    public static boolean payPaid = false;
    /** the ad-channel info getChannelInfo answers; none by default */
    public static String channelInfo = null;
    /** orders handed to the missed-order handler at the next queryMissOrderResult */
    public static final List<OrderResultInfo> missedOrders = new ArrayList<>();

    // what the stand-in keeps
    public static boolean privacyAgreed = false;
    public static final List<VivoPayInfo> payments = new ArrayList<>();
    public static final List<VivoRoleInfo> reportedRoles = new ArrayList<>();
    /** trans numbers reported complete */
    public static final List<String> completedOrders = new ArrayList<>();
    private static MissOrderEventHandler missOrderHandler;
    private static VivoAccountCallback accountCallback;

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(channelInfo);
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void queryMissOrderResult(String openId) {
        if (missOrderHandler == null || missedOrders.isEmpty()) {
            return;
        }
        final MissOrderEventHandler handler = missOrderHandler;
        post(new Runnable() {
            @Override
            public void run() {
                handler.process(missedOrders);
            }
        });
    }

    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (loginCancel) {
                    callback.onVivoAccountLoginCancel();
                } else {
                    callback.onVivoAccountLogin(loginUserName, loginOpenId, loginAuthToken);
                }
            }
        });
    }

    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        payments.add(payInfo);
        final int code = payPaid ? 0 : -1;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(code, new OrderResultInfo(payInfo.cpOrderNo, "vivo" + payInfo.cpOrderNo));
            }
        });
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        reportedRoles.add(roleInfo);
    }

    public static void reportOrderComplete(List<String> transNos, boolean report) {
        completedOrders.addAll(transNos);
    }
}
