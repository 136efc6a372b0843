/*
 * Runs the SDK's fused login once a channel login has returned. Channel user data goes into the
 * shared CommonBackLoginInfo singleton and is sent through FuseApi.requestLogin. The server reply
 * is parsed back into that singleton, and the code then either shows real-name dialogs or goes
 * straight to finishLogin. finishLogin starts the online timer, saves a snapshot to FuseLoginStack
 * and calls noticeLoginSuccess, which notifies ChannelCallbackManager and shows the login notice;
 * dismissing the notice leads into the teenager-mode dialogs. Every step after the request is
 * asynchronous, chained through the network callback and dialog click listeners, and a failure can
 * restore the last saved user.
 */
package cn.draritro.gamesdk.fuse.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.draritro.apm.datasdk.DataInsideEvent;
import cn.draritro.component.tools.category.K3JSONObjectCategoryKt;
import cn.draritro.component.tools.device.K3DeviceHelper;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog;
import cn.draritro.component.tools.view.dialog.K3TipsDialog;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.FuseLoginStack;
import cn.draritro.gamesdk.base.entity.SdkChannelId;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;
import cn.draritro.gamesdk.fuse.FuseWebActivity;
import cn.draritro.gamesdk.fuse.entity.ParentModelBean;
import cn.draritro.gamesdk.fuse.entity.init.InitBean;
import cn.draritro.gamesdk.fuse.http.FuseApi;
import cn.draritro.gamesdk.fuse.media.MediaSdk;
import cn.draritro.gamesdk.fuse.util.DataReporter;
import cn.draritro.gamesdk.fuse.util.NoticeAdDialog;
import cn.draritro.gamesdk.fuse.util.NoticeDialog2;
import cn.draritro.gamesdk.fuse.util.OpenLoginDialog;
import cn.draritro.gamesdk.fuse.util.ParentModeDialog;
import cn.draritro.gamesdk.fuse.util.RealNameAuthDialog;
import cn.draritro.gamesdk.fuse.util.TeenagerConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. Its three dialog fields hold the most recently built dialog of each
 * kind, so that click listeners reach the dialog through the field at click time rather than
 * through a captured local.
 */
public class FuseLoginHelper {

    /**
     * Guest-limit dialog built on the realname_enable path of requestFuseLogin; it offers either
     * exiting the process or opening real-name auth.
     */
    private K3TipsConfirmDialog confirmDialog;
    /**
     * Second-prompt dialog built in showRealNameDialog when a mode 2 login gets status 2 back from
     * the auth dialog.
     */
    private Dialog dialog;
    /**
     * Result dialog of showTeenagerModeSwitch; a new one replaces the field on each call.
     */
    private K3TipsDialog tipsDialog;

    private static FuseLoginHelper instance = null;

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static FuseLoginHelper getInstance() {
        if(instance == null) instance = new FuseLoginHelper();
        return instance;
    }

    private FuseLoginHelper() {}

    /**
     * 使用渠道的登录信息参数进行sdk登录
     */
    public void handleChannelLogin(Activity act, ChannelLoginResult loginResult, IResponse<JSONObject> callback) {
        // A null result only logs and returns, so the caller's callback is never invoked in that
        // case.
        if(loginResult == null) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "渠道登录结果参数loginResult为空");
            return;
        }
        // Seeds the singleton with the channel's identity. cpUserId is cleared so the previous
        // user's value cannot survive until the server reply overwrites it.
        CommonBackLoginInfo.getInstance().userId = loginResult.userId;
        CommonBackLoginInfo.getInstance().cpUserId = "";
        CommonBackLoginInfo.getInstance().userName = loginResult.userName;
        CommonBackLoginInfo.getInstance().statusCode = 0;
        CommonBackLoginInfo.getInstance().hasCheck = false;
        CommonBackLoginInfo.getInstance().platformChanleId = FuseSdkImpl.getInstance().getChannelId();
        //将渠道返回的用户结果给sdk, 再由sdk请求服务端验证
        CommonBackLoginInfo.getInstance().sessionData = loginResult.userData;
        // hasCheck is true by the time the request goes out, and sessionData carries the channel's
        // raw user data.
        CommonBackLoginInfo.getInstance().hasCheck = true;
        // Both branches send the same request; only isChangeUser differs, and noticeLoginSuccess
        // reads it later to choose between a logout notice and a login result.
        if (loginResult.isChangeUser) {
            CommonBackLoginInfo.getInstance().isChangeUser = true;
            requestFuseLogin(act, loginResult.userData, callback);
        } else {
            CommonBackLoginInfo.getInstance().isChangeUser = false;
            requestFuseLogin(act, loginResult.userData, callback);
        }
    }

    /**
     * Resets the per-login real-name fields so values from an earlier reply do not leak into this
     * one. A loginRealNameCfgMode of 0 means the reply had no login_real_name_cfg, which leads
     * straight to finishLogin unless realname_enable is on.
     */
    private void requestFuseLogin(final Activity act, final JSONObject loginParams, final IResponse<JSONObject> callback) {
        CommonBackLoginInfo.getInstance().loginRealNameCfgMode = 0;
        CommonBackLoginInfo.getInstance().loginRealNameCfgShowCount = 0;
        CommonBackLoginInfo.getInstance().ext = "";
        CommonBackLoginInfo.getInstance().isSkipRealname = 0;
        CommonBackLoginInfo.getInstance().age = 0;

        // The reply arrives later in this callback, and everything below runs there, against the
        // Activity captured here.
        FuseApi.requestLogin(act, loginParams, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                // Default behaviour is to notify the channel of a failure without restoring the
                // previous user. The caller can override all three values through keys in
                // loginParams.
                boolean isLoginFailCallBack = true;
                int actionUserInfo = 0;
                boolean isResetLastLoginUserInfo = false;
                try {
                    if (loginParams != null) {
                        if (loginParams.has("isLoginFailCallBack")) {
                            isLoginFailCallBack = loginParams.getBoolean("isLoginFailCallBack");
                        }
                        if (loginParams.has("actionChannelLoginUserInfo")) {
                            actionUserInfo = loginParams.getInt("actionChannelLoginUserInfo");
                        }
                        if (loginParams.has("isResetLastLoginUserInfo")) {
                            isResetLastLoginUserInfo = loginParams.getBoolean("isResetLastLoginUserInfo");
                        }
                    }
                } catch (JSONException e1) {
                    // If one flag has the wrong type, reset falls back to off and the fail
                    // callback to on. actionUserInfo keeps whatever was read before the exception.
                    e1.printStackTrace();
                    isResetLastLoginUserInfo = false;
                    isLoginFailCallBack = true;
                }

                // Success needs both code 0 and non-empty data; a code 0 reply with empty data
                // takes the failure branch.
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    // Stops any running online timer; finishLogin starts it again with the
                    // heartbeat settings from this reply.
                    RealNameManager.getInstance().cancelOnlineTimer();

                    String realNameMsg = "";

                    try {
                        // Each getString/getInt here throws JSONException on a missing key. That
                        // jumps to the catch below, skips every later field, and still carries on
                        // to the dialog decision using the reset defaults.
                        JSONObject jsonData = new JSONObject(resultInfo.data);
                        CommonBackLoginInfo.getInstance().userId = jsonData.getString("user_id");
                        CommonBackLoginInfo.getInstance().cpUserId = jsonData.getString("cp_user_id");
                        CommonBackLoginInfo.getInstance().guid = jsonData.getString("guid");
                        CommonBackLoginInfo.getInstance().authCode = jsonData.getString("auth_code");

                        CommonBackLoginInfo.getInstance().isRegUser = jsonData.getInt("is_reg_user");
                        // The media SDK gets a register event only when is_reg_user is exactly 1.
                        if(jsonData.getInt("is_reg_user") == 1) MediaSdk.getInstance().onRegister(act);

                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "is_bind_phone")) {
                            //绑定手机号的状态
                            CommonBackLoginInfo.getInstance().isBindPhone = jsonData.getInt("is_bind_phone");
                        }

                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "bind_phone_url")) {
                            //绑定手机的URL
                            CommonBackLoginInfo.getInstance().bindPhoneUrl = jsonData.getString("bind_phone_url");
                        }

                        // ext_channel_resp is kept twice: as a parsed object here and as its raw
                        // string in ext further down. Only ext is passed to the caller by
                        // finishLogin.
                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "ext_channel_resp")) {
                            CommonBackLoginInfo.getInstance().extChannelResp = jsonData.getJSONObject("ext_channel_resp");
                        }

                        if(!TextUtils.isEmpty(jsonData.optString("cp_ext"))) {
                            // cp_ext arrives as a JSON string and is parsed into an object here;
                            // an empty one is left out, as a missing one is.
                            CommonBackLoginInfo.getInstance().cpExt = new JSONObject(jsonData.getString("cp_ext"));
                        }

                        // 设备日志上报配置
                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "init_log_report")) {
                            // The three values are read without being stored. A missing key still
                            // throws and so ends the parsing of the rest of the reply.
                            JSONObject logConfig = jsonData.getJSONObject("init_log_report");
                            logConfig.getInt("is_report");
                            logConfig.getInt("report_before_days");
                            logConfig.getInt("report_task_id");
                        }
                        // ext_channel_resp 原始字符串
                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "ext_channel_resp")) {
                            // A non-empty ext later becomes the "data" entry of the success
                            // callback's params.
                            CommonBackLoginInfo.getInstance().ext = jsonData.getString("ext_channel_resp");
                        }
                        // login_real_name_cfg  登录流程实名显示配置
                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "login_real_name_cfg")) {
                            JSONObject realNameConfig = jsonData.getJSONObject("login_real_name_cfg");
                            // skip 0 maps to mode 2 and any other value to mode 1. Example:
                            // skip=1, freq=0 gives mode 1 with show count 0, so dialogCanShow
                            // decides later whether the auth dialog appears.
                            int skip = realNameConfig.getInt("skip");
                            if (skip == 0) {
                                CommonBackLoginInfo.getInstance().loginRealNameCfgMode = 2;
                            } else {
                                CommonBackLoginInfo.getInstance().loginRealNameCfgMode = 1;
                            }
                            // freq is only checked against 0 in this file; any non-zero count
                            // forces the mode 1 dialog to show.
                            CommonBackLoginInfo.getInstance().loginRealNameCfgShowCount = realNameConfig.getInt("freq");//显示次数
                        }
                        // Reset before reading so that a reply without addiction_cfg turns the
                        // forced real-name flow off. heartbeat_enable and heartbeat_interval are
                        // not reset and keep earlier values when absent.
                        CommonBackLoginInfo.getInstance().realname_enable = 0;
                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "addiction_cfg")) {
                            JSONObject addiction_cfg = jsonData.getJSONObject("addiction_cfg");
                            // 是否开启心跳
                            if (K3JSONObjectCategoryKt.hasJsonKey(addiction_cfg, "heartbeat_enable"))
                                CommonBackLoginInfo.getInstance().heartbeat_enable =addiction_cfg.getInt("heartbeat_enable");
                            //心跳发送间隔时间
                            if (K3JSONObjectCategoryKt.hasJsonKey(addiction_cfg, "heartbeat_interval"))
                                CommonBackLoginInfo.getInstance().heartbeat_interval = addiction_cfg.getInt("heartbeat_interval");
                            //实名限制开关
                            if (K3JSONObjectCategoryKt.hasJsonKey(addiction_cfg, "realname_enable"))
                                CommonBackLoginInfo.getInstance().realname_enable = addiction_cfg.getInt("realname_enable");
                            //实名提示信息
                            if (K3JSONObjectCategoryKt.hasJsonKey(addiction_cfg, "realname_msg"))
                                CommonBackLoginInfo.getInstance().guest_limit_msg = addiction_cfg.getString("realname_msg");
                        }
                        //用户年龄
                        CommonBackLoginInfo.getInstance().age = jsonData.optInt("age");
                        //实名认证状态
                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "real_name_status"))
                            CommonBackLoginInfo.getInstance().real_name_status = jsonData.getInt("real_name_status");
                        //实名提示信息
                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "real_name_msg"))
                            realNameMsg = jsonData.getString("real_name_msg");
                        // Kept as a JSON string and parsed later by checkTeenagerMode into
                        // ParentModelBean.
                        if (K3JSONObjectCategoryKt.hasJsonKey(jsonData, "teenager_info"))
                            CommonBackLoginInfo.getInstance().teenager_info = jsonData.getJSONObject("teenager_info").toString();
                        // agreementState becomes 1 only when the init config exists down to
                        // agreement and its status is 0; if init data is missing it stays 0.
                        CommonBackLoginInfo.getInstance().agreementState = 0;
                        if (FuseInitManager.getInstance().initBean != null
                                && FuseInitManager.getInstance().initBean.config != null
                                && FuseInitManager.getInstance().initBean.config.agreement != null
                                && FuseInitManager.getInstance().initBean.config.agreement != null
                                && FuseInitManager.getInstance().initBean.config.agreement.status == 0)
                            CommonBackLoginInfo.getInstance().agreementState = 1;

                        // The guid is stored in shared preferences and through the device helper,
                        // so it outlasts this process.
                        K3FileHelper.setStringToSp(act, "fuse_guid", "guid", CommonBackLoginInfo.getInstance().guid);
                        K3DeviceHelper.saveGuid(act, CommonBackLoginInfo.getInstance().guid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Kept in its own try so that reg_type is still read when the reply
                        // parsing above failed.
                        if (loginParams != null && loginParams.has("reg_type")) {
                            CommonBackLoginInfo.getInstance().reg_type = loginParams.getInt("reg_type");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reported after any successful reply, even one whose parsing stopped early.
                    DataReporter.reportEvent(act, DataInsideEvent.SDK_USER_LOGIN);
                    // Decision table: realname_enable 1 always shows a blocking dialog. Otherwise
                    // mode 0 finishes at once, and modes 1 and 2 show the auth dialog unless mode
                    // 1 with show count 0 is refused by dialogCanShow. Only 0, 1 and 2 are ever
                    // assigned here.
                    int loginRealNameCfgMode = CommonBackLoginInfo.getInstance().loginRealNameCfgMode;
                    // 实名是否开启 1开启 0关闭
                    if (CommonBackLoginInfo.getInstance().realname_enable == 1) {

                        // Status 3 shows realNameMsg with a single button that leads to the auth
                        // dialog; no exit button is offered.
                        if (CommonBackLoginInfo.getInstance().real_name_status == 3) {
                            final K3TipsDialog dialog = new K3TipsDialog(act);
                            dialog.setContent(realNameMsg);
                            dialog.setButtonText("立即实名");
                            dialog.setButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    showRealNameDialog(act, callback);
                                }
                            });
                            dialog.show();
                        } else {
                            // Any other status shows guest_limit_msg with a choice between
                            // quitting and real-name auth.
                            confirmDialog = new K3TipsConfirmDialog(act);
                            confirmDialog.setContent(CommonBackLoginInfo.getInstance().guest_limit_msg);
                            confirmDialog.setNegativeButton("退出游戏", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (confirmDialog != null) {
                                        confirmDialog.dismiss();
                                    }
                                    if (act != null && !act.isFinishing()) {
                                        act.finish();
                                    }
                                    // finish() alone would leave the process alive; System.exit
                                    // ends it right after the activity is finished.
                                    System.exit(0);
                                }
                            });
                            confirmDialog.setPositiveButton("立即实名", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (confirmDialog != null) {
                                        confirmDialog.dismiss();
                                    }
                                    showRealNameDialog(act, callback);                                }
                            });
                            confirmDialog.show();
                        }
                    } else {
                        if (loginRealNameCfgMode == 0) {
                            finishLogin(act, callback);
                        } else if (loginRealNameCfgMode == 1 || loginRealNameCfgMode == 2) {
                            boolean needInitDialog = true;
                            // Only mode 1 with show count 0 consults the stored show limit. Mode
                            // 2, or mode 1 with freq 3 for example, always shows the dialog.
                            if (loginRealNameCfgMode == 1) {
                                if(CommonBackLoginInfo.getInstance().loginRealNameCfgShowCount == 0) {
                                    needInitDialog = K3FileHelper.dialogCanShow(act, K3FileHelper.getKKK_FUSE_REAL_NAME_DIALOG());
                                }
                            }
                            if (needInitDialog) {
                                if (CommonBackLoginInfo.getInstance().real_name_status == 3) {
                                    final K3TipsDialog dialog = new K3TipsDialog(act);
                                    dialog.setContent(realNameMsg);
                                    dialog.setButtonText("立即实名");
                                    dialog.setButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            showRealNameDialog(act, callback);
                                        }
                                    });
                                    dialog.show();
                                }else{
                                    showRealNameDialog(act, callback);
                                }
                            } else {
                                finishLogin(act, callback);
                            }
                        }
                    }

                    // Runs as soon as the reply is handled, without waiting for any real-name
                    // dialog or for finishLogin.
                    MediaSdk.getInstance().onUserLogin(act, CommonBackLoginInfo.getInstance().cpUserId);
                } else {
                    // Failure branch: runs for a non-zero code or for empty data.
                    Log.e("commonsdk", "login err " + resultInfo.msg);

                    EventTrackManager.getInstance().invokeTrackEvent(act, 2, 20601);

                    boolean hasCopyRight = MetaDataUtil.getCopyRightFlag(act);
                    if (hasCopyRight) {
                        String msg = RealNameManager.getInstance().formatCopyrightText(resultInfo.msg);
                        final K3TipsDialog dialog = new K3TipsDialog(act);
                        dialog.setContent(msg);
                        dialog.setButtonText("退出游戏");
                        dialog.setButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (!act.isFinishing()) {
                                    act.finish();
                                }
                                System.exit(0);
                            }
                        });
                        dialog.show();
                        return;
                    }

                    // 登录失败重置登录信息
                    JSONObject backInfo = null;
                    // Restores the last successful login: release clears the singleton, then the
                    // snapshot saved by finishLogin under lastLoginUserId is copied back. When no
                    // snapshot exists, the fail callback is forced on whatever the caller asked.
                    if (isResetLastLoginUserInfo) {

                        K3Logger.d(K3LogMode.LOGIN_REGISTER, "重置融合登录信息前：" + CommonBackLoginInfo.getInstance());
                        CommonBackLoginInfo.getInstance().release();
                        K3Logger.d(K3LogMode.LOGIN_REGISTER, "重置融合登录信息release后：" + CommonBackLoginInfo.getInstance());
                        K3Logger.d(K3LogMode.LOGIN_REGISTER, "最后一次登录成功的userId：" + FuseLoginStack.lastLoginUserId);
                        CommonBackLoginInfo info = FuseLoginStack.getLoginInfo(FuseLoginStack.lastLoginUserId);
                        if (info != null) {
                            CommonBackLoginInfo.getInstance().setLoginInfo(info);
                            K3Logger.d(K3LogMode.LOGIN_REGISTER, "重置融合登录信息后：" + CommonBackLoginInfo.getInstance());
                        } else {
                            isLoginFailCallBack = true;
                        }
                        try {
                            // previousUserId is the userId after the restore, or whatever release
                            // left if nothing was restored.
                            backInfo = new JSONObject();
                            backInfo.put("previousUserId", CommonBackLoginInfo.getInstance().userId);
                            backInfo.put("actionChannelLoginUserInfo", actionUserInfo);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // The channel is told -1 first, then the caller's callback gets -1 with the
                    // server message. backInfo stays null unless reset was requested.
                    if (isLoginFailCallBack) ChannelCallbackManager.getInstance().notifyLoginFailed(-1);
                    if (callback != null) {
                        callback.onResponse(-1, resultInfo.msg, backInfo);
                    }
                    K3ToastUtils.showLong(act, resultInfo.msg);
                }
            }
        });
    }

    // 融合登录完成之后需要回调
    private void noticeLoginSuccess(final Activity act, CommonBackLoginInfo info) {
        // 登录成功公告
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "noticeLoginSuccess");
        // The notice is shown first; its dismissal triggers checkTeenagerMode. The notifications
        // below are sent without waiting for the notice.
        showNoticeAfterLogin(act);

        if(FuseSdkImpl.getInstance().newLoginMode) {
            // In the new login mode a change-user login reports a logout instead of a login
            // result, and clears isLogined and checkUserOver.
            if(info.isChangeUser) {
                CommonBackLoginInfo.getInstance().isLogined = false;
                CommonBackLoginInfo.getInstance().checkUserOver = false;
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "noticeLoginSuccess -> logoutOnFinish");
                ChannelCallbackManager.getInstance().notifyLogout(0L, "账号注销成功");
            } else {
                CommonBackLoginInfo.getInstance().isLogined = true;
                // 渠道 241、242 使用专用格式回调，其余回调 authCode
                int chanelId = MetaDataUtil.getPlatformChannelId(act);
                if (chanelId == SdkChannelId.junhai || chanelId == SdkChannelId.jh) {
                    ChannelCallbackManager.getInstance().notifyLoginResult(info.statusCode, info.toJsonForJunhai());
                } else {
                    ChannelCallbackManager.getInstance().notifyLoginResult(info.statusCode, info.toJsonAuthCode());
                }
            }
            if (MetaDataUtil.getCopyRightFlag(act) && CommonBackLoginInfo.getInstance().age < 18) {
                final K3TipsDialog dialog = new K3TipsDialog(act);
                dialog.setContent("您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务。");
                dialog.setButtonText("我知道了");
                dialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        } else {
            // Legacy mode: a change-user login first sends callback code 4, then the login result
            // as full JSON. isLogined is set only after both notifications.
            K3Logger.d(K3LogMode.LOGIN_REGISTER, info.toJson());
            if(info.isChangeUser) ChannelCallbackManager.getInstance().notifyCallback(4, "切换账号回调");
            ChannelCallbackManager.getInstance().notifyLoginResult(info.statusCode, info.toJson());
            CommonBackLoginInfo.getInstance().isLogined = true;
        }
    }

    // 登录成功后展示登录公告
    private void showNoticeAfterLogin(final Activity activity) {
        // With a finishing activity nothing is shown, and checkTeenagerMode is skipped as well.
        if (activity != null && !activity.isFinishing()) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "showNoticeAfterLogin");
            InitBean beans = FuseInitManager.getInstance().initBean;
            if (beans != null && beans.config != null && beans.config.loginNotice != null) {
                final String title = beans.config.loginNotice.title;//标题
                final String content = beans.config.loginNotice.content;//内容
                final int openType = beans.config.loginNotice.openType;//打开方式 0为内置网页 1为手机浏览器
                final String url = beans.config.loginNotice.url;//打开链接的地址
                final String imageExtra = beans.config.loginNotice.imageExtra;//图片扩展字段
                final String imageUrl = beans.config.loginNotice.imageUrl;//图片链接
                int isShowAgain = beans.config.loginNotice.showAgain;//0展示一次   1每次都展示
                boolean canShow = true;
                // showAgain 0 limits the notice through dialogCanShow; 1 shows it on every login.
                if (isShowAgain == 0) {
                    canShow = K3FileHelper.dialogCanShow(activity, K3FileHelper.getKKK_AFTER_LOGIN_DIALOG());
                }
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "登录公告 canShow: " + canShow);
                // When the notice is suppressed, the teenager check still runs so that it does not
                // depend on the notice being shown.
                if(!canShow) {
                    checkTeenagerMode(activity);
                    return;
                }
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "登录公告5");
                // An empty imageUrl selects the text notice; any image URL selects the image
                // dialog instead.
                if (TextUtils.isEmpty(imageUrl)) {
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "展示融合登录文字公告");
                    final NoticeDialog2 noticeDialog = new NoticeDialog2(activity);
                    noticeDialog.setTitleText(title);
                    noticeDialog.setContentText(content);
                    String buttonText = "我知道了";
                    // The button says "view details" only when a link exists; otherwise it just
                    // closes the notice.
                    if (!TextUtils.isEmpty(url)) {
                        buttonText = "查看详情";
                    }
                    noticeDialog.setLeftButton(buttonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (noticeDialog.isShowing()) {
                                noticeDialog.dismiss();
                            }
                            // The teenager check starts before the link opens, so its dialog is
                            // already queued behind the browser or web page.
                            checkTeenagerMode(activity);
                            if (!TextUtils.isEmpty(url)) {
                                // openType 1 opens the system browser through ACTION_VIEW and 0
                                // opens the in-app web activity; any other value opens nothing.
                                if (openType == 1) {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    activity.startActivity(intent);
                                } else if (openType == 0) {
                                    FuseWebActivity.start(activity, url);
                                }
                            }
                        }
                    });
                    noticeDialog.show();
                } else {
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "展示融合登录图片公告");
                    final NoticeAdDialog adDialog = new NoticeAdDialog(activity, imageUrl, imageExtra);
                    // Tapping the image opens the link but leaves the dialog showing. Only the
                    // close button dismisses it and runs the teenager check.
                    adDialog.setImageClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(url)) {
                                if (openType == 1) {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    activity.startActivity(intent);
                                } else if (openType == 0) {
                                    FuseWebActivity.start(activity, url);
                                }
                            }
                        }
                    });
                    adDialog.setCloseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adDialog.dismiss();
                            checkTeenagerMode(activity);
                        }
                    });
                    adDialog.show();
                }
            } else {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "showNoticeAfterLogin login_notice null");
                checkTeenagerMode(activity);
            }
        } else {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "登录公告 activity isFinishing");
        }
    }

    // 登录以后根据青少年配置弹窗
    public void checkTeenagerMode(final Activity activity){
        // An empty teenager_info, for example from a reply without that key, means no teenager
        // dialog at all.
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().teenager_info)) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "没有配置青少年信息");
            return;
        }
        final ParentModelBean parentModel = ParentModelBean.getInstance();
        // Parses into the shared ParentModelBean singleton, whose title is read again later by
        // showTeenagerModeSwitch.
        boolean parseSuccess =  parentModel.parse(CommonBackLoginInfo.getInstance().teenager_info);
        if(parseSuccess){
            CommonBackLoginInfo.getInstance().teenerModeName = parentModel.title;
            // user_status 1 shows the open-mode dialog. Any other status shows the rule dialog,
            // which is limited by dialogCanShow only when rule_show_freq is 0.
            if(parentModel.user_status == 1){
                showTeenagerDialog(activity, parentModel);
            }else{
                if(parentModel.rule_show_freq == 0){
                    boolean canShow = K3FileHelper.dialogCanShow(activity, K3FileHelper.getKKK_FUSE_LOGIN_PARENT_DIALOG());
                    if (!canShow) return;
                }
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "青少年模式弹框");
                final ParentModeDialog parentModeDialog = new ParentModeDialog(activity);
                parentModeDialog.showContent(parentModel.rule_content);
                parentModeDialog.setModeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmTeenagerAgreement(activity, parentModeDialog, parentModel);
                    }
                });
                parentModeDialog.show();
            }
        } else {
            // Parse failure shows a toast and no dialog.
            K3ToastUtils.showShort(activity, "防沉迷信息解析异常" + parentModel.agreement_title);
        }
    }

    /**
     * Closing ends the process only when intercept_game is 1. The exit button opens a confirmation
     * whose confirm action shows the same open-mode dialog again.
     */
    private void showTeenagerDialog(final Activity activity, final ParentModelBean model) {
        final OpenLoginDialog openLoginDialog = new OpenLoginDialog(activity, model);
        openLoginDialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginDialog.dismiss();
                if(model.intercept_game == 1){
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    System.exit(0);
                }
            }
        });
        openLoginDialog.setExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginDialog.dismiss();
                final TeenagerConfirmDialog teenagerConfirmDialog = new TeenagerConfirmDialog(activity, 2, 1);
                teenagerConfirmDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(teenagerConfirmDialog.isShowing()){
                            teenagerConfirmDialog.dismiss();
                        }
                        openLoginDialog.show();
                    }
                });
                teenagerConfirmDialog.show();
            }
        });
        openLoginDialog.show();
    }

    private void confirmTeenagerAgreement(final Activity activity, final ParentModeDialog dialog, final ParentModelBean parentModel) {
        // The rule dialog stays open until its agreed flag is set; pressing the button earlier
        // only shows a toast.
        if(!dialog.agreed){
            K3ToastUtils.showLong(activity, "请先阅读并且同意" + parentModel.agreement_title);
            return;
        }
        if(dialog.isShowing()) dialog.dismiss();
        // After agreement the rule dialog is hidden behind a confirmation, and confirming shows
        // the rule dialog again.
        final TeenagerConfirmDialog teenagerDialog = new TeenagerConfirmDialog(activity, 1, 1);
        teenagerDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(teenagerDialog.isShowing()){
                    teenagerDialog.dismiss();
                }
                dialog.show();
            }
        });
        teenagerDialog.show();
    }

    /**
     * 展示实名认证dialog、 并在回调中 finishLogin()
     */
    private void showRealNameDialog(final Activity act, final IResponse<JSONObject> callback) {
        // The auth dialog receives the channel callback from ChannelCallbackManager; its status
        // listener decides whether the login goes on.
        RealNameAuthDialog authDialog = new RealNameAuthDialog(act, ChannelCallbackManager.getInstance().getCallback());
        authDialog.initView();
        authDialog.setStatusListener(new RealNameAuthDialog.LoginStatusListener() {
            @Override
            public void onResult(int statusCode, String jsonResStr) {
                // 二次弹窗
                if (CommonBackLoginInfo.getInstance().loginRealNameCfgMode == 2 && statusCode == 2) {
                    String msg = "";
                    // One channel name gets a fixed text; every other channel uses
                    // login_real_name_close_msg, which requestFuseLogin does not assign.
                    if("qq3k".equals(FuseSdkImpl.getInstance().getChannelName())){
                        msg = "根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，所有用户必须使用真实有效身份信息进行实名认证，建议您完成实名认证再登录进行游戏。";
                    }else{
                        msg = CommonBackLoginInfo.getInstance().login_real_name_close_msg;
                    }
                    dialog = K3TipsConfirmDialog.Companion.create(act, "", msg, "返回实名", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                            // Going back builds a brand-new auth dialog and listener through
                            // recursion, so the prompt can repeat any number of times.
                            showRealNameDialog(act, callback);
                        }
                    }, "退出游戏", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                            if (!act.isFinishing()) {
                                act.finish();
                            }
                            System.exit(0);
                        }
                    });
                    dialog.show();
                    return;
                }
                finishLogin(act, callback);
            }
        });
        authDialog.show();
    }

    /**
     * Order matters: the online timer starts with this reply's heartbeat settings, then the
     * snapshot is stored for a later failed login to restore, then the channel is notified, and
     * only then is the caller's callback invoked.
     */
    private void finishLogin(Activity act, IResponse<JSONObject> callback) {
        RealNameManager.getInstance().startOnlineTimer(act,
                CommonBackLoginInfo.getInstance().heartbeat_enable,
                CommonBackLoginInfo.getInstance().heartbeat_interval);

        // This is the entry that the failure path of requestFuseLogin reads back through
        // FuseLoginStack.getLoginInfo.
        FuseLoginStack.putLoginInfo(CommonBackLoginInfo.copyNew(CommonBackLoginInfo.getInstance()));

        noticeLoginSuccess(act, CommonBackLoginInfo.getInstance());

        if (callback != null) {
            JSONObject params = null;
            // params is null unless ext holds the raw ext_channel_resp string, which is then sent
            // under "data".
            if (!TextUtils.isEmpty(CommonBackLoginInfo.getInstance().ext)) {
                try {
                    params = new JSONObject();
                    params.put("data", CommonBackLoginInfo.getInstance().ext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 登录成功回调到渠道
            callback.onResponse(0, "融合登录成功", params);
        }
    }

    /**
     * result 1 shows the mode's open_success text under an "enabled" title; any other result shows
     * only a "closed" line. status 1 ends the process once the button is pressed.
     */
    public void showTeenagerModeSwitch(final Activity activity, int result, int status) {
        // The default label is used when the parsed ParentModelBean has no title.
        String modeName = "青少年模式";
        if(!TextUtils.isEmpty(ParentModelBean.getInstance().title)){
            modeName = ParentModelBean.getInstance().title;
        }

        tipsDialog = new K3TipsDialog(activity);
        String message;
        if(result == 1){
            message = ParentModelBean.getInstance().open_success;
            tipsDialog.setTitle(modeName + "已开启");
        }else{
            message = modeName + "已关闭";
        }
        tipsDialog.setContent(message);
        tipsDialog.setButtonText("知道了");
        final int exit = status;
        tipsDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tipsDialog.isShowing()){
                    tipsDialog.dismiss();
                }
                if(exit == 1){
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    System.exit(0);
                }
            }
        });
        tipsDialog.show();

    }
}
