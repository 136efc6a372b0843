/*
 * Collects SDK-wide UI and dispatch helpers behind a lazily created singleton: blocking error and
 * quit dialogs, a customer-service page opened from a server reply, a string-keyed router that
 * forwards plugin calls to FuseApi or other managers, web and group-join launchers, and agreement
 * display. Dialog results go to ChannelCallbackManager rather than back to the caller.
 * Configuration such as agreement URLs and the group secret is read from FuseInitManager. The only
 * state kept is the latest quit dialog and the time of the last accepted agreement open, which is
 * used to refuse repeated opens within two seconds.
 */
package cn.draritro.gamesdk.fuse.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog;
import cn.draritro.component.tools.view.dialog.K3TipsDialog;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.FuseWebActivity;
import cn.draritro.gamesdk.fuse.entity.ParentModelBean;
import cn.draritro.gamesdk.fuse.http.FuseApi;
import cn.draritro.gamesdk.fuse.media.YunPluginManager;
import cn.draritro.gamesdk.fuse.util.DialogFactory;
import cn.draritro.gamesdk.fuse.util.PrivacyDialog;
import cn.draritro.gamesdk.fuse.util.TeenagerConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FuseCommonManager {

    private static FuseCommonManager instance = null;

    private FuseCommonManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FuseCommonManager getInstance() {
        if (instance == null) {
            instance = new FuseCommonManager();
        }
        return instance;
    }

    /**
     * Shows a dialog that back presses and outside taps cannot dismiss, so the only way out is its
     * button. The button finishes the activity if it is still alive and then ends the process with
     * System.exit(0). The error code is appended in brackets to the message. A null activity shows
     * nothing.
     */
    public void showAccountError(final Activity activity, int errorCode) {
        if (activity == null) {
            return;
        }
        final K3TipsDialog errorDialog = new K3TipsDialog(activity);
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setContent("账号异常，请点击【退出游戏】按钮，重新登录[" + errorCode + "]。");
        errorDialog.setButtonText("退出游戏");
        errorDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                System.exit(0);
            }
        });
        errorDialog.show();
    }

    /**
     * Holds the most recently created quit dialog; each showQuitDialog call replaces it.
     */
    private K3TipsConfirmDialog confirmDialog = null;

    public void showQuitDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // The listener reads the field, which is assigned before the dialog can be clicked.
        // Confirming forwards to notifyExit with code 0.
        confirmDialog = DialogFactory.createQuitDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                ChannelCallbackManager.getInstance().notifyExit(0L, "退出游戏");
            }
        });
        confirmDialog.show();
    }

    /**
     * Asks the server for this role's customer-service page and opens it in FuseWebActivity.
     * Nothing happens for a null context, a null role or a null result. A non-zero code shows the
     * server message as a toast. Code 0 expects data to be a JSON object with gm_url; a missing
     * key or bad JSON is only logged.
     */
    public void openGmPage(final Context context, KKKGameRoleData data) {
        if (context == null || data == null) {
            return;
        }

        FuseApi.requestCustomerService(context.getApplicationContext(), data, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                if (resultInfo != null) {
                    if (resultInfo.code != 0) {
                        K3ToastUtils.showLong(context, resultInfo.msg);
                    } else {
                        if (!TextUtils.isEmpty(resultInfo.data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultInfo.data);
                                String gmUrl = jsonObject.getString("gm_url");
                                FuseWebActivity.start(context, gmUrl);
                            } catch (JSONException e) {
                                Log.e("commonsdk", "解析gm url异常");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Routes a named action to its handler. params must match the type each case tests, which is
     * JSONObject, or String for checkOrderStatus; on a mismatch the case does nothing and callback
     * is never called. Unknown actions are ignored. action must be non-null, because a switch on a
     * null String throws NullPointerException.
     */
    public void invokeFuseMethod(Activity activity, String action, Object params, K3RequestCallback callback) {
        K3Logger.d("invokeFuseMethod -> " + action);
        switch (action) {
            case "requestFuseRealName": {
                if (params instanceof JSONObject) {
                    RealNameManager.getInstance().verifyRealName(activity, (JSONObject) params, callback);
                }
                break;
            }
            case "orderNoticeWithResult": {
                if (params instanceof JSONObject) {
                    FuseApi.requestHuaweiOrderNotice(activity, (JSONObject) params, callback);
                }
                break;
            }
            case "checkOrderStatus": {

                if (params instanceof String) {
                    FuseApi.queryOrderStatus(activity, (String) params, callback);
                }
                break;
            }
            //查询账户余额
            case "queryYsdkBalance": {

                if (params instanceof JSONObject) {
                    FuseApi.queryYsdkBalance(activity, (JSONObject) params, callback);
                }
                break;
            }

            //订单通知接口
            case "orderNotice": {
                if (params instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) params;
                    // A missing channelName or channelNotifyUrl is passed as null rather than an
                    // empty string, and a missing or non-object channelParams is also passed as
                    // null.
                    FuseApi.requestYsdkOrderNotice(activity, jsonObject.optString("channelName", null),
                            jsonObject.optString("channelNotifyUrl", null),
                            jsonObject.optJSONObject("channelParams"),
                            callback);
                }
                break;
            }

            //实名认证回调接口
            case "realNameCallback": {
                // Ignores params and callback and reports result "0" to ChannelCallbackManager.
                ChannelCallbackManager.getInstance().onRealNameResult("0");
                break;
            }

            default: {
            }
        }
    }

    /**
     * params is a JSON string, and only a present, non-empty url field opens FuseWebActivity.
     * Empty input returns at once, and any parse error is printed and swallowed.
     */
    public void openUrl(Context context, String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(params);
            if (obj.has("url") && !TextUtils.isEmpty(obj.getString("url"))) {
                FuseWebActivity.start(context, obj.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a group-join deep link built by appending the configured secret to a fixed URI. It
     * only logs when initBean, its union or qqGroup is null, or when the secret is empty. If no
     * installed app handles the intent, startActivity throws and a toast is shown instead.
     */
    public void joinQQGroup(Context context) {
        if (FuseInitManager.getInstance().initBean != null && FuseInitManager.getInstance().initBean.union != null && FuseInitManager.getInstance().initBean.union.qqGroup != null) {
            String secret = FuseInitManager.getInstance().initBean.union.qqGroup.secret;
            if (TextUtils.isEmpty(secret)) {
                K3Logger.d(" ------ callJoinQQGroup , qq secret is empty------ ");
                return;
            }
            K3Logger.d(" ------ 一键申请添加QQ群 ------ ");
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + secret));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // 未安装手Q或安装的版本不支持
                K3ToastUtils.showLong(context, "未安装手Q或安装的版本不支持");
            }
        } else {
            K3Logger.d("callJoinQQGroup -> initBean.union.qq_group is null");
        }
    }

    /**
     * 显示用户协议
     */
    public void showAgreement(Object callback) {
        if (callback == null) {
            K3Logger.e("getAgreementConfig -> callback is null");
            return;
        }
        if (!(callback instanceof KKKCallback)) {
            K3Logger.e("getAgreementConfig -> callback is not KKKCallback type");
            return;
        }
        // The callback is stored before notifyAgreementConfig runs, so the notification can reach
        // this callback. A null or wrongly typed argument only logs an error and stops.
        ChannelCallbackManager.getInstance().setAgreementCallback((KKKCallback) callback);
        ChannelCallbackManager.getInstance().notifyAgreementConfig();
    }

    /**
     * Time in ms of the last openAgreement call that passed the throttle; its start value of 0
     * lets the first call through.
     */
    private long lastOpenTime = 0;

    /**
     * 打开协议
     *
     * @param context
     * @param option  1-5 协议类型、6-未成年模式
     */
    public boolean openAgreement(final Context context, long option) {
        // Calls within 2000 ms of the last accepted one return false. With lastOpenTime at 10000,
        // a call at 11500 gives 1500 and is refused, while a call at 12000 gives 2000 and
        // proceeds. The time is recorded before any other check, so a call that later fails still
        // starts a new window.
        if ((System.currentTimeMillis() - lastOpenTime) < 2000) {
            K3Logger.e("打开协议间隔太快");
            return false;
        }
        lastOpenTime = System.currentTimeMillis();

        // When the cloud client is enabled, the plugin shows its own tip instead of any agreement.
        // The call reports success even if context is not an Activity and nothing is shown.
        if (MetaDataUtil.getYunClientEnable(context)) {
            if (context instanceof Activity) {
                YunPluginManager.getInstance().invokeWeiClientOpenAgreementTip((Activity) context);
            }
            return true;
        }

        // Option 6 opens the teenager-mode dialog only when both teenager fields from login are
        // non-empty. Its second argument is 2 when user_status is 1 and 1 otherwise.
        if (option == 6) {
            if (!TextUtils.isEmpty(CommonBackLoginInfo.getInstance().teenager_info) && !TextUtils.isEmpty(CommonBackLoginInfo.getInstance().teenerModeName)) {
                int teenagerHegui = ParentModelBean.getInstance().user_status == 1 ? 2 : 1;
                final TeenagerConfirmDialog teenagerConfirmDialog = new TeenagerConfirmDialog(context, teenagerHegui, 2);
                teenagerConfirmDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (teenagerConfirmDialog.isShowing()) {
                            teenagerConfirmDialog.dismiss();
                        }
                    }
                });
                teenagerConfirmDialog.show();
                return true;
            } else {
                K3ToastUtils.showLong(context, "未配置该信息");
                return false;
            }
        }

        // Options 1 to 5 fetch the URL with the same number. Any other option leaves url null and
        // returns false, as does an empty configured URL.
        String url = null;
        if (option == 1) {
            url = FuseInitManager.getInstance().getAgreementUrl(1L);
        } else if (option == 2) {
            url = FuseInitManager.getInstance().getAgreementUrl(2L);
        } else if (option == 3) {
            url = FuseInitManager.getInstance().getAgreementUrl(3L);
        } else if (option == 4) {
            url = FuseInitManager.getInstance().getAgreementUrl(4L);
        } else if (option == 5) {
            url = FuseInitManager.getInstance().getAgreementUrl(5L);
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final String agreementUrl = url;

        // The dialog is built and shown on the main thread through K3MainThreadExecutor, and the
        // method returns true without waiting for it to appear.
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 调用协议 与 版本号无关
                final PrivacyDialog pri = new PrivacyDialog(context);
                pri.setTitleMode(1);
                pri.loadContent(3, agreementUrl);
                pri.setButtonMode(1);
                pri.show();
            }
        });
        return true;
    }
}
