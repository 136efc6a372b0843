/*
 * Runs the startup check chain, where each step starts the next from its network callback: domain
 * fetch, then the downtime notice, then privacy policy consent, then a permission prompt, which
 * normally ends in response.onResponse(0, "", null). A maintenance window in progress shows a
 * notice whose only button exits the process, and the chain stops there. Declining the privacy
 * policy also exits. Consent and the policy version are kept in preferences, and the last
 * permission prompt time is kept through K3FileHelper. As a result, dialogs reappear only for a
 * newer version, for missing consent, or after two days. Public fields expose the maintenance flag
 * and the person and share URLs read from the config.
 */
package cn.draritro.gamesdk.fuse.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.draritro.apm.datasdk.DataInsideEvent;
import cn.draritro.component.tools.date.K3DateUtils;
import cn.draritro.component.tools.debug.K3DebugHelper;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.file.K3FileUtils;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.permission.K3PermissionsGrantActivity;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog;
import cn.draritro.gamesdk.base.entity.SdkChannelId;
import cn.draritro.gamesdk.base.inter.IRequestPermissionCallBack;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.PermissionUtil;
import cn.draritro.gamesdk.fuse.http.FuseApi;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.media.plugins.LebianYunPlugin;
import cn.draritro.gamesdk.fuse.util.DataReporter;
import cn.draritro.gamesdk.fuse.util.NoticeDialog2;
import cn.draritro.gamesdk.fuse.util.PrivacyDialog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私协议应用管理类
 */
public class PrivacyManager {

    private static PrivacyManager instance = null;

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    /**
     * Permission dialog kept in a field so its button listeners can cancel it.
     */
    private Dialog permissionDialog;

    /**
     * Set to true once a downtime notice is shown; nothing in this class resets it.
     */
    public boolean maintenanceShown = false;

    /**
     * Privacy policy URL, filled from the server config or built by buildPrivacyUrl when empty; a
     * non-empty value is reused as it is.
     */
    private String privacyUrl = null;

    /**
     * person_url from the config's term object. It stays null if the config has no term, and
     * optString sets it to an empty string if term lacks the key.
     */
    public String personUrl = null;

    /**
     * share_url from the same term object, following the same null and empty-string rules as
     * personUrl.
     */
    public String shareUrl = null;

    /**
     * Builds the fallback URL from HostFuse.BASIC_URL_YINSI with four manifest meta-data values as
     * query parameters, and only when privacyUrl is empty.
     */
    public String buildPrivacyUrl(Context context) {  // 拼接协议地址
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = HostFuse.BASIC_URL_YINSI
                    + "?spare=" + MetaDataUtil.getMaJiaFlag(context)
                    + "&vest_id=" + MetaDataUtil.getVestId(context)
                    + "&channel=" + MetaDataUtil.getChannelName(context) // 渠道名
                    + "&cate_id=" + MetaDataUtil.getGroupID(context);
        }
        return privacyUrl;
    }

    /**
     * Entry point. Every later step runs inside request callbacks, so startCheck returns before
     * any dialog or response.
     */
    public void startCheck(final Activity activity, final IResponse<String> response) {
        // 检查初始化停服公告
        checkInitNotice(activity, response);
    }

    private void checkInitNotice(final Activity activity, final IResponse<String> response) {
        // The fetch result is ignored, so the downtime check runs whether or not the fetch
        // succeeded.
        FuseApi.fetchDomains(activity, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                showHaltNotice(activity, response);
            }
        });
    }

    /**
     * Parses both times as "yyyy-MM-dd HH:mm:ss", and an unparseable time gives false, so no
     * notice is shown. Both ends count as inside: with the end at E ms, now = E passes because E <
     * E + 1, while E + 1 fails.
     */
    private boolean isInTimeRange(Long nowTime, String startTime, String endTime) {
        Date startDate = K3DateUtils.strToDate(startTime, "yyyy-MM-dd HH:mm:ss");
        Date endDate = K3DateUtils.strToDate(endTime, "yyyy-MM-dd HH:mm:ss");
        if ((startDate == null) || (endDate == null)) {
            return false;
        } else return (nowTime >= startDate.getTime()) && (nowTime < (endDate.getTime() + 1));
    }

    private void showHaltNotice(final Activity activity, final IResponse<String> response) {
        FuseApi.requestDowntime(activity.getApplicationContext(), new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                try {
                    K3Logger.d(K3LogMode.INIT, "downTime response: " + resultInfo.data);

                    if (!TextUtils.isEmpty(resultInfo.data)) {
                        JSONObject rootObj = new JSONObject(resultInfo.data);
                        // getJSONObject and getString throw when halt_notice or one of its fields
                        // is missing. The catch below logs that, and the chain continues to the
                        // privacy check.
                        JSONObject noticeObj = rootObj.getJSONObject("halt_notice");

                        Long now = System.currentTimeMillis();
                        if (isInTimeRange(now, noticeObj.getString("start_time"), noticeObj.getString("end_time"))) {
                            String content = noticeObj.getString("content");
                            K3Logger.d(K3LogMode.INIT, "服务器维护中 " + "content=" + content);
                            maintenanceShown = true;

                            final NoticeDialog2 noticeDialog = new NoticeDialog2(activity);
                            noticeDialog.setTitleText("公告");
                            noticeDialog.setContentText(content);
                            noticeDialog.setLeftButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (noticeDialog != null && noticeDialog.isShowing()) {
                                        noticeDialog.dismiss();
                                    }
                                    activity.finish();
                                    System.exit(0);
                                }
                            });
                            noticeDialog.show();

                            // Returning here skips checkPrivacyPolicy, so the chain stops, and the
                            // only way on is the exit button.
                            return; // 如果在维护时间段内，应该拦截请求。后续程序应不执行。
                        }

                    } else {
                        Log.e("K3Log", "宕机公告出现异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("K3Log", "宕机公告出现异常");
                }

                // Reached when data is empty, when parsing failed, or when now is outside the
                // window.
                checkPrivacyPolicy(activity, response);
            }
        });
    }

    private void checkPrivacyPolicy(final Activity activity, final IResponse<String> response) {
        // With the cloud client enabled, the policy request and dialog are skipped entirely.
        if (MetaDataUtil.getYunClientEnable(activity)) {
            // 云端游戏允许跳过 协议检查
            checkPermissions(activity, response);
        } else {
            Log.d("K3Log", "获取隐私协议内容");
            FuseApi.requestPrivacyConfig(activity, new K3RequestCallback() {

                @Override
                public void onResponse(final K3ResultInfo resultInfo) {
                    if (resultInfo != null && resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                        Log.d("K3Log", "隐私协议内容：" + resultInfo.data);
                        try {
                            JSONObject rootObj = new JSONObject(resultInfo.data);
                            JSONObject priObj = rootObj.getJSONObject("privacy");
                            int enable = priObj.getInt("enable");
                            // privacyUrl is overwritten even when enable is not 1, so later
                            // buildPrivacyUrl calls return this server value while it is
                            // non-empty.
                            privacyUrl = priObj.getString("url");
                            // When enable is 1, version is required. If it is missing, getInt
                            // throws after privacyUrl is already set, and the fallback below shows
                            // the dialog at version 1 with that server URL through
                            // buildPrivacyUrl.
                            if (enable == 1) {
                                int version = priObj.getInt("version");
                                showPrivacyDialog(activity, privacyUrl, version, response);
                            } else {
                                checkPermissions(activity, response);
                            }

                            // The term URLs are read after the next step has already been started.
                            // The data is parsed again, and a missing term leaves both fields
                            // unchanged.
                            JSONObject termObj = new JSONObject(resultInfo.data).optJSONObject("term");
                            if (termObj != null) {
                                personUrl = termObj.optString("person_url");
                                shareUrl = termObj.optString("share_url");
                            }

                            // Returning skips the fallback, which runs only for a null result, a
                            // non-zero code, empty data or a parse error before dispatch.
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("K3Log", "隐私配置解析异常. " + e.getMessage());
                        }
                    }

                    // The fallback uses version 1 with no URL. The dialog then shows on first run,
                    // when the stored version is 0, or while consent is still missing, and it
                    // loads the URL from buildPrivacyUrl.
                    showPrivacyDialog(activity, null, 1, response);
                }

            });
        }
    }

    /**
     * Compares the server version with the stored one, which defaults to 0. A newer version is
     * saved and consent is reset to false, which forces the dialog. For example, stored 2 and
     * server 3 stores 3 and returns true, while stored 3 and server 3 returns false and leaves
     * consent as it is.
     */
    private Boolean shouldShowPrivacy(Context context, int version) {
        int oldVersion = K3FileHelper.getIntFromSp(context, "dialog_yinsi_show_count", "version", 0);
        if (version > oldVersion) {
            K3FileHelper.setIntToSp(context, "dialog_yinsi_show_count", "version", version);
            K3FileHelper.setBoolToSp(context, "dialog_yinsi_is_agree", "is_agree", false);
            return true;
        }
        return false;
    }

    private void showPrivacyDialog(final Activity activity, String url, int version, final IResponse<String> response) {
        // 协议版本更新或尚未同意时显示
        boolean show = shouldShowPrivacy(activity, version)
                || !K3FileHelper.getBoolFromSp(activity, "dialog_yinsi_is_agree", "is_agree");
        // shouldShowPrivacy is evaluated first in the condition above. A newer version is
        // therefore stored and consent reset before the consent flag is read.
        if (!show) {
            checkPermissions(activity, response);
            return;
        }

        // Events 50502, 50503 and 50504 are reported on show, confirm and decline, and each
        // carries the version as a string.
        DataReporter.reportEvent(activity, DataInsideEvent.SDK_PRIVACY, 50502, "" + version, null);

        if (TextUtils.isEmpty(url)) {
            Log.d("K3Log", "获取隐私协议链接为空，使用默认链接");
            url = buildPrivacyUrl(activity);
        }
        K3Logger.d(K3LogMode.INIT, "显示隐私政策配置：url=" + url + ", version=" + version);
        final PrivacyDialog pri = new PrivacyDialog(activity);
        pri.setTitleMode(1);
        pri.loadContent(3, url);
        pri.setButtonMode(2);

        pri.setListener(new PrivacyDialog.PrivacyCallback() {
            @Override
            public void onConfirm() {
                DataReporter.reportEvent(activity, DataInsideEvent.SDK_PRIVACY, 50503, "" + version, null);

                // Consent is stored both as an app cache file and in the preference that
                // showPrivacyDialog reads on the next start.
                K3FileUtils.writeAppCache(activity, "yinsi_confirmed", "true");
                K3FileHelper.setBoolToSp(activity.getApplication(), "dialog_yinsi_is_agree", "is_agree", true);

                // debug 日志开关
                if (K3DebugHelper.isOwnDebug(activity)) {
                    K3Logger.LOG_DEBUG = true; // 这里仅立即生效
                }

                // The plugin is told about consent only when one of these two meta-data switches
                // is on.
                if (MetaDataUtil.getLBHotfixEnable(activity) || MetaDataUtil.getLBWeiClientEnable(activity)) {
                    LebianYunPlugin.setPrivacyChecked(activity.getApplication());
                }

                checkPermissions(activity, response);
            }

            @Override
            public void onDecline() {
                DataReporter.reportEvent(activity, DataInsideEvent.SDK_PRIVACY, 50504, "" + version, null);

                // After a 500 ms delay, the activity finishes and the process exits, so the chain
                // never reaches checkPermissions.
                K3MainThreadExecutor.executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                        System.exit(0);
                    }
                }, 500L);
            }
        });
        pri.show();
    }

    private void checkPermissions(final Activity activity, final IResponse<String> response) {
        // The prompt is considered only when none of the four meta-data flags is set and the
        // platform channel is one of the four listed. Otherwise the chain ends at once with code
        // 0.
        final int channelId = MetaDataUtil.getPlatformChannelId(activity);
        final boolean showPermission = !MetaDataUtil.isStrictHegui(activity)
                && !MetaDataUtil.hasBaiduPlugin(activity)
                && !MetaDataUtil.getYunClientEnable(activity)
                && !MetaDataUtil.getCopyRightFlag(activity)
                && (channelId == SdkChannelId.KKK || channelId == SdkChannelId.Humi || channelId == SdkChannelId.momoyu
                        || channelId == SdkChannelId.wegame);

        if (!showPermission) {
            if (response != null) {
                response.onResponse(0, "", null);
            }
            return;
        }
        // The interval is 1000*60*60*24*2 = 172,800,000 ms, which still fits in an int. The stored
        // time defaults to 0, so the first check always exceeds the interval.
        final int TIPS_INTERVAL_DAYS = 2; // 提示间隔天数
        // 设备IMEI 授权提示弹窗
        long showTipsTime = (long) K3FileHelper.getData(activity, "permission_tips_show_time", 0L);
        // 显示提示弹窗
        boolean showConfirmDialog = (System.currentTimeMillis() - showTipsTime) > (1000 * 60 * 60 * 24 * TIPS_INTERVAL_DAYS);
        final String[] permissions = PermissionUtil.INSTANCE.getINIT_PERMISSIONS();
        // 权限已全部授予或未到提示间隔时直接回调
        boolean allGranted = K3PermissionsGrantActivity.checkAllPermissionsGranted(activity, permissions);
        // There is no prompt when every permission is already granted or the last prompt was less
        // than two days ago, and the chain ends with code 0.
        if (allGranted || !showConfirmDialog) {
            if (response != null) {
                response.onResponse(0, "", null);
            }
        } else {
            // 存储本次权限弹窗显示时间
            K3FileHelper.setData(activity, "permission_tips_show_time", System.currentTimeMillis());
            // The time is saved before the dialog shows, so the next prompt waits two days however
            // this one is answered. Every button ends the chain with code 0, whatever was granted.
            permissionDialog = K3TipsConfirmDialog.create(activity, "请求权限提示", "我们将请求以下权限，为您提供服务 " + " <br>" + "<br>设备IMEI权限：将用于标识您使用的设备，用于防止异常登录和账号找回，以保障您的账号安全", "同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.cancel();
                    // showTipsTime is the value read before this prompt was recorded, so it is 0
                    // only on the very first prompt.
                    if (showTipsTime == 0L) {
                        // 第一次正常申请
                        PermissionUtil.INSTANCE.applyPermission(activity, permissions, new IRequestPermissionCallBack() {
                            @Override
                            public void checkPermission(String[] deniedPermissions, String[] normalPermissions) {
                                if (response != null) {
                                    response.onResponse(0, "", null);
                                }
                            }
                        });
                    } else {
                        // 再次提示时引导去设置页
                        PermissionUtil.INSTANCE.goSettingDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                if (response != null) {
                                    response.onResponse(0, "", null);
                                }
                            }
                        }, permissions);

                    }
                }
            }, "不同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.cancel();
                    // 点击拒绝按钮后走不同意逻辑
                    if (response != null) {
                        response.onResponse(0, "", null);
                    }
                }
            });
            // A finishing activity gets no dialog, and in that case this path sends no response.
            if (!activity.isFinishing()) {
                permissionDialog.show();
            }
        }

    }

}
