/*
 * Runs the SDK's fuse initialization on an activity and decides what the player sees next.
 * startInit marks the fuse state DOING and calls doInit, which reports a version change against
 * update info saved in SharedPreferences, requests the init data, parses it into initBean and
 * stores the tkid. It then either offers an update (storage check, update dialog, APK download,
 * install) or shows the announcement. Each branch ends in one InitCallback outcome, which sets
 * fuseInitState and notifies ChannelCallbackManager, or in finishing the activity and exiting the
 * process. Callers query readiness, agreement URLs, the H5 game URL, the age notice and retries on
 * the single shared instance.
 */
package cn.draritro.gamesdk.fuse.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.draritro.component.tools.device.K3DeviceHelper;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.file.K3SDCardUtils;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.download.FileDownload;
import cn.draritro.component.tools.network.download.OnDownloadListener;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.entity.SdkChannelId;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;
import cn.draritro.gamesdk.fuse.FuseWebActivity;
import cn.draritro.gamesdk.fuse.entity.InitState;
import cn.draritro.gamesdk.fuse.entity.UpdateInfo;
import cn.draritro.gamesdk.fuse.entity.init.AnnouncementConfig;
import cn.draritro.gamesdk.fuse.entity.init.InitBean;
import cn.draritro.gamesdk.fuse.http.FuseApi;
import cn.draritro.gamesdk.fuse.media.MediaSdk;
import cn.draritro.gamesdk.fuse.util.NoticeAdDialog;
import cn.draritro.gamesdk.fuse.util.NoticeDialog2;
import cn.draritro.gamesdk.fuse.util.PrivacyDialog;
import cn.draritro.gamesdk.fuse.util.UpdateDialog;

import java.io.File;
import java.util.List;

/**
 * 融合SDK初始化管理 单例类
 *
 */
public class FuseInitManager {

    /**
     * Created lazily by getInstance and reused by every caller, so all init state below is shared
     * process-wide.
     */
    private static FuseInitManager instance = null;
    /**
     * Replaced on every init response: cleared first, then set only when the response code is 0
     * and parsing succeeds.
     */
    public InitBean initBean = null;// 融合初始化返回 data 数据 转换后的实体类
    /**
     * Cleared when the server answers with an error code other than -1; retryInit does nothing
     * once it is false.
     */
    public boolean canRetry = true;
    // 关闭公告后是否退出游戏
    public boolean mustExitOnClose = false;
    /**
     * Set to false on every init failure and before the announcement, skip and exit paths.
     */
    public boolean initAllowed = true;
    /**
     * Volatile because isInitComplete and isInitializing read it outside the init flow; moves
     * READY to DOING to SUC or FAIL.
     */
    private volatile InitState fuseInitState = InitState.READY;// 融合初始化状态
    /**
     * Changed only through setGameInitState; isInitComplete needs it to be SUC as well.
     */
    private volatile InitState gameInitState = InitState.READY;// 游戏初始化状态
    /**
     * Counts retryInit attempts; at 3 further retries are refused.
     */
    private int retryCount = 0;
    /**
     * Held so that the download listener and onNetworkChanged can update the dialog created in
     * handleUpdate.
     */
    private UpdateDialog updateDialog;// 强更弹窗
    /**
     * Built from the latest init response; null when that response carried no update config.
     */
    private UpdateInfo updateInfo = null;// 存储更新信息
    // 适龄提示已显示
    private boolean noticeShown = false;
    // 防沉迷提示已经显示
    private boolean antiAddictionNoticeShown = false;
    // 强更下载器
    private FileDownload downloader;
    /**
     * Kept in a field so the click listener can dismiss the dialog it belongs to.
     */
    private Dialog noticeDialog;

    /**
     * Private so that instances come only from getInstance.
     */
    private FuseInitManager() {
    }

    public static FuseInitManager getInstance() {
        // The first call creates the instance and later calls return the same one.
        if (instance == null) {
            instance = new FuseInitManager();
        }
        return instance;
    }

    /**
     * 获取协议链接
     **/
    public String getAgreementUrl(long docType) {
        // Each missing level of the privacy config yields an empty string, logging which level was
        // absent.
        if (initBean == null) {
            K3Logger.d("getAgreementUrl -> initBean = null");
            return "";
        }
        if (initBean.union == null) {
            K3Logger.d("getAgreementUrl -> initBean.union = null");
            return "";
        }
        if (initBean.union.privacyCfg == null) {
            K3Logger.d("getAgreementUrl -> initBean.union.privacy_cfg = null");
            return "";
        }
        if (initBean.union.privacyCfg.gameCfgUrl == null) {
            K3Logger.d("getAgreementUrl -> initBean.union.privacy_cfg.game_cfg_url = null");
            return "";
        }
        String toAppend = null;
        // Maps the document type to a query suffix; for example docType 3 gives the config URL
        // followed by "?&fw_doc_type=yinsi".
        if (docType == 1) {
            toAppend = "?&fw_doc_type=age";
        } else if (docType == 2) {
            toAppend = "?&fw_doc_type=xieyi";
        } else if (docType == 3) {
            toAppend = "?&fw_doc_type=yinsi";
        } else if (docType == 4) {
            toAppend = "?&fw_doc_type=person";
        } else if (docType == 5) {
            toAppend = "?&fw_doc_type=share";
        }
        return initBean.union.privacyCfg.gameCfgUrl + toAppend;
    }

    /**
     * 更新游戏初始化状态
     */
    public void setGameInitState(InitState state) {
        gameInitState = state;
    }

    /**
     * 判断初始化是否完成，已完成
     */
    public boolean isInitComplete() {
        // H5 games also need a non-empty game URL from the init data before init counts as
        // complete.
        boolean isH5Game = FuseSdkImpl.getInstance().isH5Game();
        if (isH5Game) {
            return fuseInitState == InitState.SUC
                    && gameInitState == InitState.SUC
                    && !TextUtils.isEmpty(getH5GameUrl());
        }
        return fuseInitState == InitState.SUC
                && gameInitState == InitState.SUC;
    }

    /**
     * 判断是否正在初始化
     */
    public boolean isInitializing() {
        // READY counts as initializing, so this returns true before startInit has ever run, not
        // only while a request is in flight.
        return fuseInitState == InitState.READY ||
                fuseInitState == InitState.DOING ||
                gameInitState == InitState.READY ||
                gameInitState == InitState.DOING;
    }


    public String getH5GameUrl() {
        // Returns null instead of an empty string when any level of the H5 config is absent or the
        // URL is empty.
        if (initBean == null || initBean.union == null || initBean.union.h5Cfg == null
                || TextUtils.isEmpty(initBean.union.h5Cfg.gameUrl)
        ) {
            return null;
        }
        return initBean.union.h5Cfg.gameUrl;
    }

    /**
     * 初始化开始
     *
     * @param activity 用于初始化的activity
     */
    public void startInit(final Activity activity) {
        if (activity == null) {
            return;
        }
        // Only a DOING state blocks a new run; READY, FAIL and SUC all allow init to start again,
        // which retryInit relies on.
        if (fuseInitState == InitState.DOING) {
            K3Logger.e("正在融合初始化，拒绝重复执行");
            return;
        }
        // Set before the request so a second call during the request is rejected by the check
        // above.
        fuseInitState = InitState.DOING;

        doInit(activity, new InitCallback() {

            @Override
            public void onFailure(String msg) {
                // Failure and success both record the state before notifying channel listeners, so
                // isInitComplete is already correct inside those notifications.
                fuseInitState = InitState.FAIL;
                ChannelCallbackManager.getInstance().notifyError(msg);
            }

            @Override
            public void onSuccess() {
                fuseInitState = InitState.SUC;
                ChannelCallbackManager.getInstance().notifyInitSuccess("融合初始化成功");
            }
        });
    }

    /**
     * 执行初始化
     */
    private void doInit(final Activity activity, final InitCallback callback) {
        // Without a callback no result could be delivered, so init is not started at all.
        if (callback == null) {
            return;
        }
        // 先获取本地存储的更新信息，如果版本不一致，报埋点
        UpdateInfo reportInfo = loadSavedUpdateInfo(activity);
        // Saved info exists only after an earlier launch stored it; a stored version different
        // from the running one means the app changed since, and event 80006 is reported with the
        // saved task id, URL and update type.
        if (reportInfo != null) {
            try {
                if (!TextUtils.equals(reportInfo.getLastAppVersion(), K3FileHelper.getGameVersion(activity))) {
                    reportDownloadStat(activity, 80006, reportInfo.getTaskId(), reportInfo.getUpdateUrl(), reportInfo.getUpdateType());
                    // Reported once: the running version is saved even when no update config follows.
                    reportInfo.setLastAppVersion(K3FileHelper.getGameVersion(activity));
                    saveUpdateInfo(activity, reportInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every path through this response handler ends in callback.onFailure, in the update flow,
        // or in showAnnouncement, which itself ends in a callback or a process exit.
        FuseApi.requestFuseInit(activity, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                // A null result fails init without changing canRetry or initAllowed.
                if (resultInfo == null) {
                    callback.onFailure("融合sdk初始化失败：返回数据为空");
                    return;
                }
                // Cleared before the code check so a failed response never leaves data from an
                // earlier successful init in place.
                initBean = null;
                // Error code -1 is tracked as event 10002 and keeps retries possible; any other
                // non-zero code is tracked as 10003 and disables retryInit.
                if (resultInfo.code != 0) {
                    // 埋点，-1 以外的错误不再重试
                    if (resultInfo.code == -1) {
                        EventTrackManager.getInstance().invokeTrackEvent(activity.getApplicationContext(), 1, 10002, resultInfo.msg);
                    } else {
                        canRetry = false;
                        EventTrackManager.getInstance().invokeTrackEvent(activity.getApplicationContext(), 1, 10003, resultInfo.msg);
                    }

                    // 初始化失败直接提示
                    if (MetaDataUtil.getCopyRightFlag(activity)) {
                        resultInfo.msg = "初始化失败，请检查网络后重试。";
                    } else {
                        resultInfo.msg = "融合sdk初始化失败：" + resultInfo.msg;
                    }
                    K3Logger.e(K3LogMode.INIT, resultInfo.msg);
                    K3ToastUtils.showLong(activity, resultInfo.msg);
                    initAllowed = false;
                    // 初始化结束
                    callback.onFailure(resultInfo.msg);
                    return;
                }

                // A parse that returns null is treated as a failure with its own toast and
                // message.
                initBean = InitBean.parse(resultInfo.data);
                if (initBean == null) {
                    K3Logger.d(K3LogMode.INIT, "融合初始化返回数据转换实体类异常");
                    K3ToastUtils.showLong(activity, "融合初始化返回数据转换实体类异常");
                    initAllowed = false;
                    callback.onFailure("融合初始化返回数据转换实体类异常");
                    return;
                }
                K3Logger.d(K3LogMode.INIT, "融合初始化返回：" + initBean);
                // Media report events are passed on only when the union config carries a media
                // config.
                if (initBean.union != null && initBean.union.mediaCfg != null) {
                    // 设置广告SDK上报事件
                    MediaSdk.getInstance().setReportEvents(initBean.union.mediaCfg.reportEvents);
                }
                ShareManager.getInstance().init(activity);

                // h5 游戏,判断是否给到 游戏url
                if (FuseSdkImpl.getInstance().isH5Game()) {
                    if (TextUtils.isEmpty(getH5GameUrl())) {
                        callback.onFailure("融合初始化返回H5游戏URL为空");
                        return;
                    }
                }
                // 保存下发的 tkid（本地没有时）
                if (initBean.union != null) {
                    // A server tkid is stored only when the device has none yet, so an existing
                    // local tkid always wins.
                    if (!TextUtils.isEmpty(initBean.union.tkid)) {
                        String tkid = K3DeviceHelper.getTKID(activity);
                        if (TextUtils.isEmpty(tkid)) {
                            CommonParamMap.put("tkid", initBean.union.tkid);
                            K3DeviceHelper.saveTKID(activity, initBean.union.tkid);
                        }
                    }
                }
                // buildUpdateInfo returns null without an update config, and saveUpdateInfo
                // ignores null, so the saved record then keeps its previous values.
                updateInfo = buildUpdateInfo(activity, initBean);
                saveUpdateInfo(activity, updateInfo);
                // The storage check shows dialogs, so it is dispatched through the main-thread
                // executor rather than run inside the response handler.
                if (shouldForceUpdate(activity, updateInfo)) {
                    K3MainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            checkStorageBeforeUpdate(activity, updateInfo, callback);
                        }
                    });
                } else {
                    // 不需要强更，展示公告
                    initAllowed = false;
                    // With no forced update the flow continues directly to the announcement, which
                    // completes init.
                    showAnnouncement(activity, callback);
                }
            }
        });
    }

    /**
     * 构建更新信息
     *
     * @param activity 用于初始化的activity
     * @param initBean 融合SDK初始化返回的数据实体类
     * @return 更新信息
     */
    private UpdateInfo buildUpdateInfo(Activity activity, InitBean initBean) {
        // Null here means no update is offered, and shouldForceUpdate then returns false.
        if (activity == null || initBean == null || initBean.union == null || initBean.union.updateCfg == null) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        info.setLastAppVersion(K3FileHelper.getGameVersion(activity));
        info.setUpdateUrl(initBean.union.updateCfg.updateUrl);
        // Marked as an update whenever an update config is present, so the config's presence alone
        // starts the update check.
        info.setIsUpdate(1);
        info.setIsAutoCfg(0);
        // 旧的id
        info.setOldPackageId(Integer.parseInt(MetaDataUtil.get3kPackageId(activity)));
        info.setUpdateType(initBean.union.updateCfg.updateType);
        try {
            // The task id arrives as a string; for example "42" is stored as 42.
            info.setTaskId(Integer.parseInt(initBean.union.updateCfg.taskId));
        } catch (NumberFormatException e) {
            // An empty or non-numeric task id is reported as 0, and init goes on.
            info.setTaskId(0);
        }
        info.setUpdateTitle(initBean.union.updateCfg.title);
        info.setUpdateContent(initBean.union.updateCfg.content);
        return info;
    }

    /**
     * 从本地存储中加载之前保存的更新信息(如APP版本号、更新类型和任务 ID 等)。
     *
     * @return 保存的更新信息
     */
    private UpdateInfo loadSavedUpdateInfo(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Reads the same preferences file and keys that saveUpdateInfo writes.
        SharedPreferences prefs = activity.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        String savedAppVersion = prefs.getString("last_app_version", null);
        // A missing or empty saved version means nothing was saved, and doInit then skips the
        // version report.
        if (TextUtils.isEmpty(savedAppVersion)) {
            return null;
        }
        // Title and content are not persisted, so the loaded info has neither; doInit uses only
        // the version, task id, URL and type.
        UpdateInfo savedInfo = new UpdateInfo();
        // 读取保存的更新信息
        savedInfo.setLastAppVersion(savedAppVersion);
        savedInfo.setUpdateUrl(prefs.getString("update_url", ""));
        savedInfo.setIsUpdate(prefs.getInt("is_update", 0));
        savedInfo.setIsAutoCfg(prefs.getInt("is_auto_cfg", 0));
        savedInfo.setOldPackageId(prefs.getInt("old_package_id", 0));
        savedInfo.setUpdateType(prefs.getInt("update_type", 0));
        savedInfo.setTaskId(prefs.getInt("task_id", 0));
        return savedInfo;
    }

    /**
     * 保存更新信息到本地存储，用于后续版本比对。
     */
    private void saveUpdateInfo(Activity activity, UpdateInfo info) {
        // Passing null is a no-op, which keeps the previous record when the init response had no
        // update config.
        if (activity == null || info == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_app_version", info.getLastAppVersion());
        editor.putString("update_url", info.getUpdateUrl());
        editor.putInt("is_update", info.getIsUpdate());
        editor.putInt("is_auto_cfg", info.getIsAutoCfg());
        editor.putInt("old_package_id", info.getOldPackageId());
        editor.putInt("update_type", info.getUpdateType());
        editor.putInt("task_id", info.getTaskId());
        // apply writes asynchronously; the in-memory values are visible to the next read at once.
        editor.apply();
    }


    /**
     * 判断是否需要强制更新
     *
     * @param activity Activity 上下文，用于判断弹窗是否可显示
     * @param info     更新信息
     * @return true 表示需要强更新，false 表示不需要
     */
    private boolean shouldForceUpdate(Activity activity, UpdateInfo info) {
        // Null info, as built when no update config was sent, never forces an update.
        if (activity == null || info == null) {
            return false;
        }
        // 需要更新时才会触发
        if (info.getIsUpdate() == 1) {
            // Rewrites paragraph tags in place, for example "<p>A</p>" becomes
            // "<font>A</font><br/>", so the dialog shows the content as font blocks with line
            // breaks.
            if (info.getUpdateContent() != null) {
                info.setUpdateContent(info.getUpdateContent().replace("<p", "<font").replace("</p>", "</font><br/>"));
            }
            // 更新类型为2时判断弹窗是否可显示
            boolean shouldForceUpdate = info.getUpdateType() != 2 || K3FileHelper.dialogCanShow(activity, K3FileHelper.getKKK_UPDATE_DIALOG());
            K3Logger.e(K3LogMode.INIT, "执行检查强更配置..." + shouldForceUpdate);
            return shouldForceUpdate;
        }
        return false;
    }


    /**
     * 更新前存储空间检测，如果剩余空间不足则阻止更新。
     *
     * @param activity Activity 上下文，用于显示提示框
     * @param info     更新信息
     * @param callback 初始化回调，用于后续流程
     */
    private void checkStorageBeforeUpdate(final Activity activity, final UpdateInfo info, final InitCallback callback) {
        // 300 MiB, that is 314,572,800 bytes, still within int range before widening to long.
        long minRequiredSize = 300 * 1024 * 1024;
        long freeSpace = K3SDCardUtils.getFreeSpace(activity, "apks");
        // A free-space result of -1 is treated as enough space, so the update goes ahead when the
        // size cannot be read.
        boolean isStorageEnough  = (freeSpace == -1 || freeSpace >= minRequiredSize);

        // With too little space the player only gets a notice, and its single button decides
        // between exiting and skipping the update.
        if (!isStorageEnough) {
            noticeDialog = NoticeDialog2.newNoticeDialog(activity, null, "注意",
                    "手机内存不足，请及时清理内存更新到新版本",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initAllowed = false;
                            if (noticeDialog != null && noticeDialog.isShowing()) {
                                noticeDialog.dismiss();
                            }
                            // Update type 1 cannot be skipped, so confirming the notice closes the
                            // activity and ends the process; other types continue to the
                            // announcement.
                            if (info.getUpdateType() == 1) {
                                activity.finish();
                                System.exit(0);
                            } else {
                                K3Logger.d(K3LogMode.INIT, "内存不足，跳过更新");
                                K3MainThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 跳过更新，展示公告
                                        showAnnouncement(activity, callback);
                                    }
                                });
                            }
                        }
                    }, "", null);
            noticeDialog.show();
        } else {
            // 上报下载统计
            reportDownloadStat(activity, 80001, info.getTaskId(), info.getUpdateUrl(), info.getUpdateType());
            // Event 80001 is reported just before the update dialog is built, once enough space is
            // confirmed.
            handleUpdate(activity, info, callback);
        }
    }

    /**
     * 处理更新流程
     * 下载链接检查与处理
     * 更新类型判断与处理
     *
     * @param activity Activity 上下文，用于显示更新对话框和下载更新包
     * @param info     更新信息
     * @param callback 初始化回调，用于后续流程
     */
    private void handleUpdate(final Activity activity, final UpdateInfo info, final InitCallback callback) {
        // Without a pending update init succeeds at once, skipping the announcement.
        if (info == null || info.getIsUpdate() != 1) {
            callback.onSuccess();
            return;
        }
        // An empty download URL completes init with a toast instead of blocking the player.
        if (TextUtils.isEmpty(info.getUpdateUrl())) {
            Toast.makeText(activity, "下载链接为空，请联系客服", Toast.LENGTH_LONG).show();
            callback.onSuccess();
            return;
        }

        String path = info.getUpdateUrl();
        // The file name is the last path segment of the URL with "_" placed before ".apk"; for
        // example a URL ending in /game_v2.apk gives game_v2_.apk.
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        final String fileName = name.replace(".apk", "") + "_" + ".apk";
        final File dir = new File(K3SDCardUtils.getPrivatePath(activity, "apks"));
        // The APK directory is created when it is missing or when a plain file occupies its path.
        if (!dir.exists() || dir.isFile()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        // This name is the destination a finished download is renamed to, so its presence means a
        // previous download completed.
        final File apkFile = new File(dir, fileName);
        K3Logger.d("apk update url : " + info.getUpdateUrl());
        K3Logger.d("apk downfile : " + apkFile.getAbsolutePath());

        updateDialog = new UpdateDialog(activity, info);
        // 已下载，待安装

        if (K3SDCardUtils.isApkFileExists(apkFile)) {
            updateDialog.setInstallClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    K3FileHelper.installPackage(activity, apkFile);
                    reportDownloadStat(activity, 80005, info.getTaskId(), info.getUpdateUrl(), info.getUpdateType());
                }
            });
        } else {// 待开始下载
            // Cancelling reports 80002; type 1 updates then end the process, while other types go
            // on to the announcement.
            updateDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //埋点：取消下载
                    reportDownloadStat(activity, 80002, info.getTaskId(), info.getUpdateUrl(), info.getUpdateType());
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    initAllowed = false;
                    if (info.getUpdateType() == 1) {
                        activity.finish();
                        System.exit(0);
                    } else {
                        showAnnouncement(activity, callback);
                    }
                }
            });
            updateDialog.setDownloadClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A TapTap app id combined with the KKK channel sends the player to TapTap
                    // instead of downloading, then completes init right away.
                    String appId = MetaDataUtil.getTapTapAppId(activity);
                    // tap tap 渠道下载
                    if (!TextUtils.isEmpty(appId)) {
                        int channelId = FuseSdkImpl.getInstance().getChannelId();
                        if (channelId == SdkChannelId.KKK) {
                            // Opens the TapTap app through its own scheme when the package is
                            // installed, otherwise the TapTap web page for the same app id.
                            if (isTapTapInstalled(activity)) {
                                Uri uri = Uri.parse("taptap://taptap.com/app?app_id=" + appId +
                                        "&source=outer|update；");
                                Intent mIntent = new Intent("android.intent.action.VIEW", uri);
                                activity.startActivity(mIntent);
                            } else {
                                Uri uri = Uri.parse("https://www.taptap.com/app/" + appId);
                                Intent mIntent = new Intent("android.intent.action.VIEW", uri);
                                activity.startActivity(mIntent);
                            }
                            callback.onSuccess();
                            return;
                        }
                    }
                    // 开启下载
                    if (updateDialog != null) {
                        updateDialog.showProgress();
                    }
                    startApkDownload(activity, info, dir.getAbsolutePath(), apkFile);
                    // 上报下载埋点
                    reportDownloadStat(activity, 80003, info.getTaskId(), info.getUpdateUrl(), info.getUpdateType());
                }
            });
        }
        // Shown for both the install and the download variants set up above.
        updateDialog.show();
    }

    /**
     * 开始下载 APK 文件，并绑定下载进度监听器处理下载过程中的各种事件。
     *
     * @param activity Activity 上下文，用于处理UI操作和Toast提示。
     * @param info     更新信息
     * @param dirPath  APK文件保存目录路径。
     * @param apkFile  下载完成后的APK文件对象。
     */
    private void startApkDownload(final Activity activity, final UpdateInfo info,
                                  String dirPath, final File apkFile) {
        // The download is written to temp.apk in the APK directory and renamed only when it ends,
        // so a partial download never occupies the final file name.
        downloader = new FileDownload(activity, 5, info.getUpdateUrl(), dirPath, "temp.apk");
        // The listener drives the update dialog: progress updates it, the end reports 80004 and
        // rebinds the install button, and errors only log and toast.
        downloader.setOnDownloadListener(new OnDownloadListener() {
            @Override
            public void start(long fileSize) {
            }

            @Override
            public void downloading(long currentProgress, int percentProgress) {
                if (updateDialog != null) {
                    updateDialog.setDownloadedBytes(currentProgress);
                    updateDialog.setProgress(percentProgress);
                }
            }

            @Override
            public void end(String filePath) {
                //下载成功
                //上报埋点
                reportDownloadStat(activity, 80004, info.getTaskId(), info.getUpdateUrl(), info.getUpdateType());
                // Renames the finished temp file onto the destination that handleUpdate checks on
                // later launches.
                new File(filePath).renameTo(apkFile);
                if (updateDialog != null) {
                    // The install action is bound only after the rename, so a click installs the
                    // complete file and reports 80005.
                    updateDialog.setInstallClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            K3FileHelper.installPackage(activity, apkFile);
                            // 上报埋点
                            reportDownloadStat(activity, 80005, info.getTaskId(), info.getUpdateUrl(), info.getUpdateType());
                        }
                    });
                }
            }

            @Override
            public void error(String message) {
                K3Logger.e(message);
                K3ToastUtils.showLong(activity, message);
            }
        });
        downloader.start();
    }

    /**
     * 判断设备是否安装 TapTap 应用。
     */
    private boolean isTapTapInstalled(Context context) {
        boolean isInstalled = false;
        // Lists installed packages and looks for the exact package name com.taptap; the loop stops
        // at the first match.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ("com.taptap".equals(packageInfo.packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * 对当前的downloader 操作，中断，恢复等。
     *
     * @param connected true表示网络已连接，false表示断开。
     */
    public void onNetworkChanged(boolean connected) {
        K3Logger.d("connected=" + connected);
        // Acts only while a downloader exists, that is after a download has been started in this
        // process.
        if (connected) {  // 网络连接成功时执行
            if (downloader != null) {
                // Calls start again on the same downloader to resume after the connection returns.
                downloader.start();// 恢复下载
            }
        } else {     // 网络断开时执行
            // Pauses the download and tells the player, through the update dialog, to reconnect.
            if (downloader != null) {
                // 中断下载
                downloader.pause();
                // 更新UI提示用户重连网络
                if (updateDialog != null) {
                    updateDialog.showMessage("网络已断开，请联网重试");
                }
            }
        }
    }

    /**
     * 在初始化完成后
     * 展示公告
     *
     * @param activity 用于初始化的activity
     * @param callback 初始化回调 {@link InitCallback}
     */
    private void showAnnouncement(final Activity activity, final InitCallback callback) {
        // With no announcement configured, or no usable activity, init succeeds immediately.
        if (initBean == null || initBean.union == null ||
                initBean.union.announcement == null) {
            callback.onSuccess();
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onSuccess();
            return;
        }

        try {
            // 公告配置
            final AnnouncementConfig config = initBean.union.announcement;
            final String title = config.title;
            final String text = config.content;
            final int announceType = config.jumpType;
            final String actionUrl = config.jumpUrl;
            final String announceUrl = config.announceUrl;
            final String imageUrl = config.imageUrl;

            // Nonzero values of this flag make the announcement show without the dialog frequency
            // check.
            final int blackShowFlag = config.blackShow;
            // 用来标记点击关闭公告后是否退出APP
            int exitGame = config.exitGame;
            // Stored in a field so that the click listeners below read the current value when the
            // player taps.
            mustExitOnClose = (exitGame == 1);
            // 判断是否展示公告
            boolean shouldShow = (mustExitOnClose || blackShowFlag != 0);
            if (!shouldShow) {
                shouldShow = K3FileHelper.dialogCanShow(activity, K3FileHelper.getKKK_AFTER_INIT_DIALOG());
            }

            if (!shouldShow) {
                // 不允许展示公告，那么回调成功并且直接返回。
                callback.onSuccess();
                return;
            }

            // An empty image URL selects the text dialog; any image URL selects the image dialog.
            if (TextUtils.isEmpty(imageUrl)) {// 文字公告
                K3Logger.d(K3LogMode.INIT, "展示融合初始化文字公告");
                final NoticeDialog2 dialog = new NoticeDialog2(activity);
                dialog.setTitleText(title);
                dialog.setContentText(text);
                // The button reads "查看详情" when a jump URL exists and "我知道了" otherwise.
                dialog.setLeftButton(TextUtils.isEmpty(actionUrl) ? "我知道了" : "查看详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When closing must exit, an external jump opens the browser and then ends
                        // the process, and an internal jump opens the web page while the dialog
                        // stays and no callback is made.
                        if (mustExitOnClose) {
                            if (!TextUtils.isEmpty(actionUrl)) {
                                if (announceType == 1) {
                                    // 外跳
                                    Uri uri = Uri.parse(actionUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    activity.startActivity(intent);
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    activity.finish();
                                    System.exit(0);
                                } else if (announceType == 0) {
                                    // 内跳（内置webview打开）
                                    FuseWebActivity.start(activity, actionUrl);
                                }
                            } else {
                                // 退出游戏
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                activity.finish();
                                System.exit(0);
                            }
                        } else {
                            // Without forced exit the dialog is dismissed first and init completes
                            // on each branch that runs.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (!TextUtils.isEmpty(actionUrl)) {
                                if (announceType == 1) {
                                    // Init is completed before the browser opens, which happens
                                    // one second later through the delayed executor.
                                    callback.onSuccess();
                                    K3MainThreadExecutor.executeDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 外跳
                                            Uri uri = Uri.parse(actionUrl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            activity.startActivity(intent);
                                        }
                                    }, 1000);
                                } else if (announceType == 0) {
                                    // 内跳（内置webview打开）
                                    FuseWebActivity.start(activity, actionUrl, callback);
                                }
                            } else {
                                callback.onSuccess();
                            }

                        }
                    }
                });
                dialog.show();
            } else {// 图片广告
                K3Logger.d(K3LogMode.INIT, "展示融合初始化图片公告");
                // Tapping the image opens the jump URL but neither closes the dialog nor completes
                // init; only the close button does that.
                final NoticeAdDialog adDialog = new NoticeAdDialog(activity, imageUrl, announceUrl);
                adDialog.setImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(actionUrl)) {
                            if (announceType == 1) {
                                // 外跳
                                Uri uri = Uri.parse(actionUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            } else if (announceType == 0) {
                                // 内跳（内置webview打开）
                                FuseWebActivity.start(activity, actionUrl);
                            }
                        }
                    }
                });
                adDialog.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adDialog.isShowing()) {
                            adDialog.dismiss();
                        }
                        // Closing ends the process when the config demands it; otherwise init
                        // succeeds.
                        if (mustExitOnClose) {
                            // 关闭游戏
                            activity.finish();
                            System.exit(0);
                        } else {
                            callback.onSuccess();
                        }
                    }
                });
                adDialog.show();
            }

        } catch (Exception e) {
            // A failure while building the announcement is logged and init still succeeds, so a
            // bad announcement never blocks the game.
            e.printStackTrace();
            K3Logger.e(K3LogMode.INIT, "融合公告解析出现异常. " + e.getMessage());
            callback.onSuccess();
        }
    }

    // 上报统计数据
    private void reportDownloadStat(Context context, int opt, int taskId, String url, int updateType) {
        K3Logger.d("发送下载统计 opt = " + opt);
        // Sends an event of category 8 with the given opt code, task id, a fixed "0", the download
        // URL and the update type; opt codes from 80001 to 80006 mark the steps of the update
        // flow.
        EventTrackManager.getInstance()
                .invokeTrackEvent(context.getApplicationContext(),
                        8, opt,
                        "" + taskId,// TaskId
                        "0",
                        url,
                        "" + updateType);
    }

    /**
     * 展示适龄提示和防沉迷弹窗
     */
    public void showAgeNotice(final Activity activity, final AgeNoticeCallback callback) {
        // A missing activity or an earlier display confirms at once, so the notice is shown at
        // most once per process.
        if (activity == null || noticeShown) {
            if (callback != null) {
                callback.onConfirmed();
            }
            return;
        }
        // Set before posting to the main thread, so a second call made in the meantime also
        // confirms immediately.
        noticeShown = true;
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final PrivacyDialog dialog = new PrivacyDialog(activity);
                dialog.setTitleMode(1);
                dialog.loadContent(1, "");
                dialog.setButtonMode(1);
                dialog.setTitleText("适龄提示");
                dialog.show();
                // The listener is attached after show; declining does nothing, so the dialog waits
                // until the player confirms.
                dialog.setListener(new PrivacyDialog.PrivacyCallback() {

                    @Override
                    public void onDecline() {
                    }

                    @Override
                    public void onConfirm() {
                        // The first confirm switches the same dialog to the anti-addiction
                        // content; only the second confirm reaches the callback.
                        if (!antiAddictionNoticeShown) {
                            dialog.loadContent(2, "");
                            dialog.setTitleText("防沉迷提示");
                            dialog.show();
                            antiAddictionNoticeShown = true;
                        } else {
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化失败的重新初始化
     *
     * @param activity 用于初始化的activity
     */
    public void retryInit(Activity activity) {
        // Retries happen only after a failed fuse init whose error code still allows retrying; in
        // any other state the call is ignored.
        if (fuseInitState == InitState.FAIL && canRetry) {
            // After three retries, later calls only show a toast asking the player to restart.
            if (retryCount >= 3) {
                K3Logger.e("发起登录失败：initBean is null");
                K3ToastUtils.showLong(activity, "融合初始化失败，请重启游戏重试");
                return;
            }
            retryCount++;
            K3Logger.e("发起登录失败，原因是融合初始化失败，开始第（" + retryCount + "）次重新执行初始化操作...");
            // startInit accepts the call because the state is FAIL, not DOING.
            startInit(activity);
        }
    }

    /**
     * 初始化结果回调接口，用于通知初始化成功或失败。
     */
    public interface InitCallback {
        /**
         * 初始化成功
         */
        void onSuccess();

        /**
         * 初始化失败。
         *
         * @param errorMessage 错误信息
         */
        void onFailure(String errorMessage);
    }

    /**
     * 防沉迷确认回调接口。
     */
    public interface AgeNoticeCallback {
        /**
         * Called once the age and anti-addiction notices have both been confirmed, or at once when
         * they were already shown or no activity was given.
         */
        void onConfirmed();
    }
}
