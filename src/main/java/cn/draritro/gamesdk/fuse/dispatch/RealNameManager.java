/*
 * Singleton that runs the minor-protection and real-name flow. startOnlineTimer stores the
 * activity and, when the config is 1, schedules periodic online-time reports through FuseApi. Each
 * response goes to AddictionCallback, which reads addiction_cfg and shows either a countdown tips
 * dialog or a confirm dialog; their buttons end the process or open a forced real-name dialog.
 * showLoginDialog, verifyRealName and requestRealName handle real-name entry and server checks.
 * They write age and sex into CommonBackLoginInfo and pass results to ChannelCallbackManager and
 * the caller's callback. Dialog fields and the realNameVerifying flag carry state between these
 * calls.
 */
package cn.draritro.gamesdk.fuse.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.draritro.component.tools.category.K3JSONObjectCategoryKt;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.schedule.K3ScheduledWorker;
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog;
import cn.draritro.component.tools.view.dialog.K3TipsDialog;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;
import cn.draritro.gamesdk.fuse.entity.AgeInfoEntity;
import cn.draritro.gamesdk.fuse.http.FuseApi;
import cn.draritro.gamesdk.fuse.util.RealNameAuthDialog;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameManager {
    private RealNameManager(){

    }

    private static RealNameManager instance = null;

    /**
     * Lazily creates the instance on the first call, and later calls return that same object.
     */
    public static RealNameManager getInstance(){
        if(instance == null){
            instance = new RealNameManager();
        }
        return instance;
    }

    private Activity activity;
    /**
     * Built on the first status-1 response and reused afterwards, with its content set only when
     * built. dismissTipsDialog clears it, so the next status 1 builds a dialog with the new
     * message.
     */
    private K3TipsDialog tipsDialog;
    /**
     * Created with 1 on the first timer start and kept afterwards, so cancelOnlineTimer and later
     * restarts work on the same worker.
     */
    public K3ScheduledWorker scheduler;
    private RealNameAuthDialog loginDialog;
    private AddictionCallback addictionCallback;

    private static K3TipsConfirmDialog confirmDialog;
    private static Dialog realNameDialog;
    /**
     * Set when the user chooses the real-name button and cleared only when the real-name dialog
     * reports status 0. While it is set, showConfirmDialog does not reappear and the button cannot
     * open a second real-name dialog.
     */
    private static boolean realNameVerifying = false;

    /**
     * 开始在线时长计算
     * @param addictionCfg 未成年防沉迷设置:仅为1时开启计时
     * @param interval  间隔时长(秒)
     */
    public void startOnlineTimer(Activity activity, final int addictionCfg, final int interval){
        // A null activity leaves all state untouched and schedules nothing.
        if(activity == null) return;
        this.activity = activity;
        // The activity is stored before this check, so a non-1 config still updates it but starts
        // no timer.
        if(addictionCfg != 1) return;
        if(scheduler == null) {
            scheduler = new K3ScheduledWorker(1);
        }
        // Cancelling before scheduling keeps repeated calls from stacking several report tasks on
        // the worker.
        scheduler.cancel();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "**** 角色在线统计开始执行 ****");
                if (addictionCallback == null) {
                    addictionCallback = new AddictionCallback();
                }
                FuseApi.reportRoleOnlineTime(RealNameManager.this.activity, FuseSdkImpl.getInstance().getRoleData(), addictionCallback);
            }
        };
        // The first run waits one interval, then repeats at that interval. For example, 300 sends
        // the first report after 5 minutes and then one every 5 minutes.
        scheduler.invokeAtFixedRate(task, interval, interval, TimeUnit.SECONDS);
        if(MetaDataUtil.getCopyRightFlag(activity)) {
            if (addictionCallback == null) {
                addictionCallback = new AddictionCallback();
            }
            FuseApi.reportPermissionRoleOnlineTime(activity, addictionCallback);
        }
    }

    class AddictionCallback implements K3RequestCallback {
        @Override
        public void onResponse(K3ResultInfo info) {
            // A null result or empty data ends handling without any dialog.
            if(info == null || TextUtils.isEmpty(info.data)) return;

            try {
                JSONObject dataObject = new JSONObject(info.data);
                // The defaults mean a response lacking addiction_cfg or its status key shows
                // nothing. Status 0 and any value other than 1 or 2 are ignored.
                int status = 0;
                String msg = "";
                if(K3JSONObjectCategoryKt.hasJsonKey(dataObject,"addiction_cfg")) {
                    JSONObject cfgObject = dataObject.getJSONObject("addiction_cfg");
                    if(K3JSONObjectCategoryKt.hasJsonKey(cfgObject,"status")){
                        status = cfgObject.getInt("status");
                    }
                    if(K3JSONObjectCategoryKt.hasJsonKey(cfgObject,"msg")){
                        msg = cfgObject.getString("msg");
                    }
                }
                if(MetaDataUtil.getCopyRightFlag(activity)) msg = formatCopyrightText(msg);

                if(status == 1){//进行弹窗提醒
                    //-- 提示弹窗：倒计时，点击按钮后弹窗消失，关闭游戏
                    showTipsDialog(activity, msg);
                }else if(status == 2){//进行弹窗提醒
                    //-- 确认弹窗：点击立即实名，弹出实名窗口；点击退出游戏，关闭游戏
                    showConfirmDialog(activity, msg);
                }
            } catch (JSONException e) {
                // Malformed JSON only prints the stack trace; no dialog is shown and the timer
                // keeps running.
                e.printStackTrace();
            }
        }
    }

    /**
     * Null becomes an empty string, then two regex rewrites run. "法定节假日每日19时至22时向未成年人" becomes the
     * fixed 20-to-21 wording, and "累计游戏时间不得超过3小时，" becomes the 1-hour wording. Text without these
     * phrases is returned unchanged.
     */
    public String formatCopyrightText(String text){
        if(text == null) text = "";
        return text.replaceAll("(法定节假日每日)+.+(时至)+.+(时向未成年人)+","法定节假日每日20时至21时向未成年人")
                .replaceAll("(累计游戏时间不得超过)+.+(小时，)+","累计游戏时间不得超过1小时，");
    }

    /**
     * Each call shows the dialog and restarts its countdown. Its single button finishes the
     * activity captured when the dialog was built and then ends the process with System.exit(0).
     */
    private void showTipsDialog(final Activity activity, String content){
        if(tipsDialog == null) {
            tipsDialog = new K3TipsDialog(activity);
            tipsDialog.setContent(content);
            tipsDialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(tipsDialog !=null){
                        tipsDialog.dismiss();
                    }
                    if(activity != null && !activity.isFinishing()){
                        activity.finish();
                    }
                    System.exit(0);
                }
            });
        }
        tipsDialog.show();
        tipsDialog.startCountDown();
    }

    /**
     * The confirm dialog is static and built once, so both button listeners keep the activity and
     * content from the first call.
     */
    private void showConfirmDialog(final Activity activity, String content){
        if(confirmDialog == null) {
            confirmDialog = new K3TipsConfirmDialog(activity);
            confirmDialog.setContent(content);
            confirmDialog.setPositiveButton("立即实名", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(confirmDialog != null){
                        confirmDialog.dismiss();
                    }
                    // The flag guards against opening a second real-name dialog if the button
                    // fires again before verification ends.
                    if(!realNameVerifying) {
                        realNameVerifying = true;
                        showRealNameDialog(activity);
                    }
                }
            });
            confirmDialog.setNegativeButton("退出游戏", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(confirmDialog != null){
                        confirmDialog.dismiss();
                    }
                    if(activity != null && !activity.isFinishing()){
                        activity.finish();
                    }
                    System.exit(0);
                }
            });
        }
        // While a real-name dialog is in progress, later status-2 responses neither show the
        // dialog nor restart its countdown.
        if(!realNameVerifying) {
            confirmDialog.show();
            confirmDialog.startCountDown();
        }
    }


    /**
     * Builds a new forced-mode dialog on every call, reporting to the channel callback registered
     * with ChannelCallbackManager.
     */
    private void showRealNameDialog(final Activity activity){
        RealNameAuthDialog dialog = new RealNameAuthDialog(activity, ChannelCallbackManager.getInstance().getCallback());
        dialog.setForcedMode();
        dialog.setStatusListener(new RealNameAuthDialog.LoginStatusListener() {
            @Override
            public void onResult(int status, String message) {
                // Status 0 clears the flag so later status-2 responses can show the confirm dialog
                // again.
                if(status == 0){
                    realNameVerifying = false;
                }else if(status == 2) {
                    if (CommonBackLoginInfo.getInstance().loginRealNameCfgMode == 2) {
                        String content;
                        // The channel named qq3k gets a built-in message; every other channel uses
                        // the close message sent with the login data.
                        if("qq3k".equals(FuseSdkImpl.getInstance().getChannelName())) {
                            content = "根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，所有用户必须使用真实有效身份信息进行实名认证，建议您完成实名认证再登录进行游戏。";
                        }else {
                            content = CommonBackLoginInfo.getInstance().login_real_name_close_msg;
                        }
                        // The first button reopens a new real-name dialog through this method, so
                        // the user can loop until status 0. The second button finishes the
                        // activity and ends the process.
                        realNameDialog = K3TipsConfirmDialog.Companion.create(activity, "", content, "返回实名", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (realNameDialog.isShowing()) {
                                    realNameDialog.dismiss();
                                }
                                showRealNameDialog(activity);
                            }
                        }, "退出游戏", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (realNameDialog.isShowing()) {
                                    realNameDialog.dismiss();
                                }
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                                System.exit(0);
                            }
                        });
                        realNameDialog.show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Stops future reports but keeps the worker, so a later startOnlineTimer reuses it.
     */
    public void cancelOnlineTimer(){
        if(scheduler != null){
            scheduler.cancel();
        }
    }

    /**
     * Dropping the reference forces showTipsDialog to build a new dialog with fresh content next
     * time.
     */
    public void dismissTipsDialog(){
        if(tipsDialog != null){
            if(tipsDialog.isShowing()){
                tipsDialog.dismiss();
            }
            tipsDialog = null;
        }
    }

    public void showLoginDialog(Context context, Integer forceCertification) {
        // Clearing the field makes every call build a fresh dialog with the mode for the given
        // forceCertification.
        loginDialog = null;
        if(loginDialog == null) {
            loginDialog = new RealNameAuthDialog(context, ChannelCallbackManager.getInstance().getCallback());
            // forceCertification is unboxed here, so it must not be null. A value of 1 selects
            // forced mode and any other value selects normal mode.
            if(forceCertification == 1){
                loginDialog.setForcedMode();
            }else{
                loginDialog.setNormalMode();
            }
            // The skip button dismisses the dialog and sets isSkipRealname to 1. It then reports
            // the stored age with a false flag to ChannelCallbackManager, without any server
            // request.
            loginDialog.showSkipButton();
            loginDialog.setSkipListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    CommonBackLoginInfo.getInstance().isSkipRealname = 1;
                    ChannelCallbackManager.getInstance().onRealNameResult(AgeInfoEntity.create(CommonBackLoginInfo.getInstance().age, false).toString());
                }
            });
            // Any status closes the dialog; the result itself is handled inside RealNameAuthDialog
            // and the channel callback.
            loginDialog.setStatusListener(new RealNameAuthDialog.LoginStatusListener() {
                @Override
                public void onResult(int status, String message) {
                    if(loginDialog != null) {
                        loginDialog.dismiss();
                    }
                }
            });
        }
        loginDialog.show();
    }

    /**
     * Missing keys become empty strings through optString. A null data object throws inside the
     * try, so only the stack trace is printed and the callback is never called.
     */
    public void verifyRealName(final Activity activity, JSONObject data, final K3RequestCallback callback){
        try {
            String realName = data.optString("realName");
            String idNumber = data.optString("idNumber");
            String userId = data.optString("userId");

            requestRealName(activity, realName, idNumber, userId, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户实名认证
     * @param realName 姓名
     * @param idNumber  身份证号码
     * @param userId    用户ID
     * @param callback  结果回调
     */
    public void requestRealName(final Activity activity, String realName, String idNumber, String userId, final K3RequestCallback callback){
        // With a null activity no request is sent and the callback is never called.
        if(activity == null) return;
        FuseApi.requestRealName(activity.getApplicationContext(), realName, idNumber, userId, 0, new K3RequestCallback() {
            @Override
            public void onResponse(final K3ResultInfo info) {
                // A null result ends handling silently, and a code of 0 with empty data does the
                // same.
                if (info != null) {
                    if(info.code == 0){
                        if(!TextUtils.isEmpty(info.data)){
                            try {
                                int real_name_status = 0, age = 0, sex = 0, is_intercept_login = 0;
                                String real_name_msg = "";
                                String intercept_msg = null;

                                JSONObject resObj = new JSONObject(info.data);
                                // age, sex, real_name_status and real_name_msg are required; if
                                // any is missing, getInt or getString throws and the catch below
                                // shows a toast instead of calling back.
                                age = resObj.getInt("age");
                                sex = resObj.getInt("sex");

                                CommonBackLoginInfo.getInstance().age = age;
                                CommonBackLoginInfo.getInstance().sex = sex;
                                // Only a positive age is forwarded to the channel at this point,
                                // before any dialogs appear.
                                if(age > 0){
                                    ChannelCallbackManager.getInstance().onRealNameResult(AgeInfoEntity.create(CommonBackLoginInfo.getInstance().age, false).toString());
                                }

                                if(K3JSONObjectCategoryKt.hasJsonKey(resObj,"addiction_cfg")) {
                                    JSONObject addictionCfgObj = resObj.getJSONObject("addiction_cfg");
                                    if(K3JSONObjectCategoryKt.hasJsonKey(addictionCfgObj,"is_intercept_login")){
                                        is_intercept_login = addictionCfgObj.getInt("is_intercept_login");
                                    }
                                    if(K3JSONObjectCategoryKt.hasJsonKey(addictionCfgObj,"intercept_msg")){
                                        intercept_msg = addictionCfgObj.getString("intercept_msg");
                                    }
                                }

                                real_name_status = resObj.getInt("real_name_status");
                                real_name_msg = resObj.getString("real_name_msg");

                                // Status 2 shows a dialog whose button forwards the result to the
                                // callback, so for this status the caller hears back only after
                                // the user taps.
                                if(real_name_status == 2){
                                    final K3TipsDialog dialog = new K3TipsDialog(activity);
                                    dialog.setContent(real_name_msg);
                                    dialog.setButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            if(callback != null) {
                                                callback.onResponse(info);
                                            }
                                        }
                                    });
                                    dialog.show();
                                }

                                // The intercept flag takes precedence: its button ends the
                                // process. If status is also 2, both dialogs show, and the process
                                // exits unless the status-2 button is tapped first.
                                if(is_intercept_login == 1){
                                    final K3TipsDialog dialog = new K3TipsDialog(activity);
                                    dialog.setContent(intercept_msg);
                                    dialog.setButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(dialog != null){
                                                dialog.dismiss();
                                            }
                                            System.exit(0);
                                        }
                                    });
                                    dialog.show();
                                }else{
                                    // Without interception, status 1 shows a success toast and
                                    // then calls back. Status 0 calls back silently, and status 2
                                    // is skipped here because its dialog already forwards the
                                    // result.
                                    if(real_name_status == 1){
                                        K3ToastUtils.showLong(activity, "认证成功");
                                    }
                                    if(real_name_status != 2) {
                                        if(callback != null) {
                                            callback.onResponse(info);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure logs, shows a toast, and never reaches the
                                // callback.
                                Log.e("commonsdk", "解析实名登记接口数据异常");
                                K3ToastUtils.showLong(activity, "解析实名登记接口数据异常");
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // Code 4003 shows a dialog with the server message and a confirm button
                        // that only dismisses it. Any other nonzero code shows the message as a
                        // long toast, and neither path calls the callback.
                        if(info.code == 4003) {
                            K3TipsDialog dialog = new K3TipsDialog(activity);
                            dialog.setContent(info.msg);
                            dialog.setButtonText("确认");
                            dialog.setButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            });
                            dialog.show();
                        }else {
                            K3ToastUtils.showLong(activity, info.msg);
                        }
                    }
                }
            }
        });
    }
}
