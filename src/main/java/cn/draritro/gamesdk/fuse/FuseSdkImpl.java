/*
 * Routes a game's SDK calls (startup, login, payment, role reporting, extension functions) either
 * to YunPluginManager, when the yun-client metadata flag is on, or to the channel interfaces and
 * dispatch managers. Startup is ordered: attachBaseContext2 fills the shared Config and host mode,
 * and initApplication2 starts monitoring and media SDKs. beforeInit runs the privacy check, and
 * init2 validates metadata, registers a network receiver, starts channel init and runs a one-time
 * background init. Login state is read from the CommonBackLoginInfo singleton, while roleData and
 * roleDataSent here feed charge, the GM page and sharing. Channel results come back through
 * fuseResponse, which updates init state and forwards to ChannelCallbackManager.
 */
package cn.draritro.gamesdk.fuse;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import cn.draritro.apm.datasdk.DataInsideEvent;
import cn.draritro.apm.jarvis.log.JLog;
import cn.draritro.apm.vision.Avenger;
import cn.draritro.capture.KKKCaptureSdk;
import cn.draritro.component.tools.debug.K3DebugHelper;
import cn.draritro.component.tools.device.K3DeviceHelper;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.log.K3LogIDUtils;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.msa.K3MsaHandler;
import cn.draritro.component.tools.msa.K3MsaInitCallback;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.setting.K3Host;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.thread.K3ThreadManager;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.entity.Config;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.SdkChannelId;
import cn.draritro.gamesdk.base.entity.SdkChannelSplash;
import cn.draritro.gamesdk.base.inter.IChannelCharge;
import cn.draritro.gamesdk.base.inter.IChannelExtendFunction;
import cn.draritro.gamesdk.base.inter.IChannelInit;
import cn.draritro.gamesdk.base.inter.IChannelLogin;
import cn.draritro.gamesdk.base.inter.IChannelRelogin;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.inter.KKKAdCallback;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.dispatch.ChannelCallbackManager;
import cn.draritro.gamesdk.fuse.dispatch.ChargeManager;
import cn.draritro.gamesdk.fuse.dispatch.FuseCommonManager;
import cn.draritro.gamesdk.fuse.dispatch.FuseInitManager;
import cn.draritro.gamesdk.fuse.dispatch.FuseLoginHelper;
import cn.draritro.gamesdk.fuse.dispatch.PrivacyManager;
import cn.draritro.gamesdk.fuse.dispatch.RealNameManager;
import cn.draritro.gamesdk.fuse.dispatch.ShareManager;
import cn.draritro.gamesdk.fuse.entity.InitState;
import cn.draritro.gamesdk.fuse.http.FuseApi;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.media.AdPluginManger;
import cn.draritro.gamesdk.fuse.media.MediaSdk;
import cn.draritro.gamesdk.fuse.media.MediaUtils;
import cn.draritro.gamesdk.fuse.media.YunPluginManager;
import cn.draritro.gamesdk.fuse.util.DataReporter;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;

import org.json.JSONObject;

/**
 * Description: SDK实现类
 */
public class FuseSdkImpl {
    /**
     * Single shared instance, created on the first getInstance call and kept in a static field
     * from then on.
     */
    private static FuseSdkImpl instance;

    public static FuseSdkImpl getInstance() {
        if (instance == null) {
            instance = new FuseSdkImpl();
        }
        return instance;
    }

    /**
     * Set by attachBaseContext2, then replaced by the Application in initApplication2; getDeployId
     * and the background init block read it.
     */
    private Context context;
    /**
     * Holds the first Activity given to init2 only, because later init2 calls do not overwrite it.
     * The network receiver is registered and unregistered on this Activity, and role reports and
     * account-error dialogs use it.
     */
    private Activity activity;
    /**
     * Filled in attachBaseContext2; init2 writes to it without a null check, so attachBaseContext2
     * must run first, while the getters below fall back to defaults when it is null.
     */
    private Config config;

    /**
     * Makes initThirdSdkAfterAgreeYinSi run at most once, although both initApplication2 and init2
     * call it.
     */
    private boolean yinsiInitDone = false;
    /**
     * Limits the background part of init2 to one run per process; channelInit.channelInit still
     * runs on every init2 call.
     */
    private boolean asyncInitStarted = false;

    private FuseSdkImpl() {
    }

    public void attachBaseContext2(Context context, Config config) {
        K3Logger.d(K3LogMode.INIT, "FuseSdk attachBaseContext");
        this.context = context;
        this.config = config;
        config.isH5Game = MetaDataUtil.getH5GameFlag(context);
        config.channelId = MetaDataUtil.getPlatformChannelId(context);
        config.fuseVersion = "10.5.0";
        K3Logger.d(K3LogMode.INIT, config);
        this.config.huaweiCompanyName = "Example Corp";
        // Host mode precedence: stored host first, replaced by 3 when the MaJia flag is set, then
        // replaced by any positive own-host value. Example: getHost gives 1, MaJia is true and own
        // host is 5, so the mode ends as 5.
        K3Host.ipModel = K3Host.getHost(context);
        if (MetaDataUtil.getMaJiaFlag(context)) {
            K3Host.ipModel = 3;
        }

        int tempOwnHost = MetaDataUtil.getOwnHost(context);
        if ((tempOwnHost) > 0) {
            K3Host.ipModel = tempOwnHost;
        }
        // Any mode other than 2 or 3 shows a long toast naming the mode, so the own-host value 5
        // from the example above would trigger it.
        if (K3Host.ipModel != 2 && K3Host.ipModel != 3) {
            K3ToastUtils.showLong(context, "融合当前使用环境非正式环境:" + K3Host.ipModel);
        }
        if (MetaDataUtil.getYunClientEnable(context)) {
            YunPluginManager.getInstance().attachBaseContext(context);
        }
        // Runs only after K3Host.ipModel holds its final value from the steps above.
        HostFuse.init();
        FuseApi.initEventTracking(context);
    }

    public void initApplication2(Application app) {
        K3Logger.d(K3LogMode.INIT, "FuseSdk initApplication");
        // The Application replaces whatever Context attachBaseContext2 stored, so later readers of
        // context get the Application.
        this.context = app;
        // 合规相关监测初始化
        if (isCaptureSdkPresent()) {
            // Reached only when reflection found the capture class, so the direct KKKCaptureSdk
            // call cannot fail on a missing class.
            K3Logger.d("初始化合规检测SDK代理器");
            KKKCaptureSdk.getInstance().initProxy(app);
        }

        MediaSdk.getInstance().initApplication(app);
        // Third-party init happens here only when the stored privacy-agreement flag is true;
        // otherwise it waits until init2 calls the same method.
        if (K3FileHelper.getBoolFromSp(app, "dialog_yinsi_is_agree", "is_agree")) {
            initThirdSdkAfterAgreeYinSi(app);
        }
        AdPluginManger.getInstance().initApplication(app);
    }

    private void initThirdSdkAfterAgreeYinSi(final Application app) {
        // A second caller returns here, so the OAID or MSA setup and Avenger init are never
        // repeated.
        if (yinsiInitDone) {
            return;
        }
        yinsiInitDone = true;
        // Avenger and JLog start before the OAID branch, so they run even if the identifier lookup
        // below throws.
        Avenger.getInstance().initSystem(app);
        K3Logger.d(K3LogMode.INIT, "FuseSdk initThirdSdkAfterAgreeYinSi");
        //noinspection ConstantConditions
        JLog.init(K3DebugHelper.isOwnDebug(app));

        // 指定插件或渠道直接获取oaid
        if (MediaUtils.getPluginId(app) == 6 || getChannelId() == SdkChannelId.momoyu) {
            try {
                K3Logger.d(K3LogMode.INIT, "third part oaid init");
                DeviceIdentifier.register(app);
                // The lookup is asynchronous; on success the OAID is stored in K3MsaHandler, and
                // on error it is only logged, leaving no stored OAID.
                DeviceID.getOAID(app, new IGetter() {

                    @Override
                    public void onOAIDGetComplete(String oaid) {
                        K3Logger.d(K3LogMode.INIT, "get oaid success : " + oaid);
                        K3MsaHandler.setOAID(oaid);
                    }

                    @Override
                    public void onOAIDGetError(Exception e) {
                        K3Logger.d(K3LogMode.INIT, "get oaid error : " + e.getMessage());
                    }
                });
            } catch (Exception e) {
                // Any exception from register or getOAID is swallowed after a log line, and
                // startup carries on.
                K3Logger.d(K3LogMode.INIT, "get oaid throw try...");
            }
        } else {
            try {
                K3Logger.d(K3LogMode.INIT, "MSA init");
                // MSA init runs only on API level 24 and above; on 23 or lower no OAID setup
                // happens in this branch.
                if (Build.VERSION.SDK_INT > 23) {
                    K3MsaHandler.get().init(app, new K3MsaInitCallback() {
                        @Override
                        public void success(String msg) {
                            K3Logger.d(K3LogMode.INIT, "MSA init success. msg: " + msg);
                        }

                        @Override
                        public void error(int code, String msg) {
                            K3Logger.d(K3LogMode.INIT, "MSA init error. code: " + code + ", msg: " + msg);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                K3Logger.d(K3LogMode.INIT, "MSA init exception. " + e.getMessage());
            }
        }
    }

    /**
     * Reports a privacy event with code 50501, then starts the PrivacyManager check, which answers
     * through the caller's response.
     */
    public void beforeInit(Activity activity,IResponse<String> response) {
        K3Logger.d(K3LogMode.INIT, "FuseSdk beforeInit");
        DataReporter.reportEvent(activity, DataInsideEvent.SDK_PRIVACY, 50501, null, null);
        PrivacyManager.getInstance().startCheck(activity,response);
    }

    public void initWelcome(Activity activity, IResponse<SdkChannelSplash> response){
        // Only delegates; the splash result arrives through the given response.
        YunPluginManager.getInstance().initWelcomeActivity(activity,response);
    }

    /**
     * Each validation failure below toasts, calls notifyError and returns before the receiver is
     * registered and before channel init, so a failed init2 leaves the init state untouched.
     */
    public void init2(Activity activity, KKKGameInitInfo initInfo, KKKGameCallBack gameCallBack, IChannelInit channelInit) {
        K3Logger.d(K3LogMode.INIT, "FuseSdk init 新登录模式：" + newLoginMode);
        // Only the first Activity is kept, so the receiver and the background init stay tied to it
        // across repeated init2 calls.
        if (this.activity == null) {
            this.activity = activity;
        }
        config.fromId3k = initInfo.getFromId3k();
        // Login, relogin, checkUserInfo and the role methods branch on this flag, which stays
        // false until init2 reaches this line.
        newLoginMode = initInfo.isNewLoginMode;
        initInfo.setConfig(config);
        ChannelCallbackManager.getInstance().setGameCallBack(gameCallBack);

        // 开发者设置
        //noinspection ConstantConditions
        if (K3DebugHelper.isOwnDebug(activity)) {
            initInfo.setDebug(true);
        }

        // 检查配置
        String raw = MetaDataUtil.getGameId(activity) + "";
        // Appending "" makes raw a string, so a game id of 0 becomes "0" and is rejected just like
        // an empty value.
        if (TextUtils.isEmpty(raw) || TextUtils.equals(raw, "0")) {
            K3ToastUtils.showLong(activity, "初始化失败，fuse_cfg.properties 没有配3KWAN_GAMEID等参数");
            ChannelCallbackManager.getInstance().notifyError("初始化失败，fuse_cfg.properties 没有配3KWAN_GAMEID等参数");
            return;
        }

        String fromId3k = MetaDataUtil.get3kPackageId(activity);
        if (TextUtils.isEmpty(fromId3k) || TextUtils.equals(fromId3k, "0")) {
            K3ToastUtils.showLong(activity, "初始化失败，fuse_cfg.properties 没有配3KWAN_PackageID参数");
            ChannelCallbackManager.getInstance().notifyError("初始化失败，fuse_cfg.properties 没有配3KWAN_PackageID参数");
            return;
        }

        // getChannelName returns "" when config is null or channelName was never filled, and both
        // cases stop init here.
        if (TextUtils.isEmpty(getChannelName())) {
            ChannelCallbackManager.getInstance().notifyError("初始化失败，平台初始化失败，请尝试重启");
            K3ToastUtils.showLong(activity, "融合平台初始化失败，请尝试重启 channelName is empty");
            return;
        }

        // A rate of 0 passes; only negative rates or an empty product name fail.
        if (initInfo.getRate() < 0 || TextUtils.isEmpty(initInfo.getProductName())) {
            K3ToastUtils.showLong(activity, "初始化失败，初始化参数Rate<0或ProductName为空");
            ChannelCallbackManager.getInstance().notifyError("初始化失败，初始化参数Rate<0或ProductName为空");
            return;
        }
        // When PrivacyManager has shown a maintenance notice, init reports an error and skips all
        // later steps, including the receiver.
        if (PrivacyManager.getInstance().maintenanceShown) {
            ChannelCallbackManager.getInstance().notifyError("服务器维护");
            return;
        }
        IntentFilter filter = new IntentFilter();
        // Registering with ACCESS_NETWORK_STATE as broadcast permission means only senders holding
        // it are delivered; with a null scheduler onReceive runs on the main thread.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A repeated init2 replaces the receiver of the one before, so that one goes first.
        if (networkReceiver != null) {
            this.activity.unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetworkChangeReceiver();
        // Registered on the stored Activity, not the parameter, so onDestroy2 can unregister it
        // from the same object.
        this.activity.registerReceiver(networkReceiver, filter, Manifest.permission.ACCESS_NETWORK_STATE, null);

        // Covers the case where the agreement flag was not yet saved at application start; if it
        // already ran, the yinsiInitDone guard returns at once.
        initThirdSdkAfterAgreeYinSi(activity.getApplication());

        // State is DOING before the channel is asked to init; fuseResponse.onInit later moves it
        // to SUC for code 0 or FAIL otherwise.
        FuseInitManager.getInstance().setGameInitState(InitState.DOING);
        channelInit.channelInit(initInfo, fuseResponse);

        if (asyncInitStarted) return;
        asyncInitStarted = true;
        K3Logger.d(K3LogMode.INIT, "融合初始化（异步）...");
        // The background steps run in a fixed order: yun callback, capture uploader, common
        // params, the channel's afterCommonParamsInit hook, ads, media, tracking, then
        // FuseInitManager.startInit.
        K3ThreadManager.get().execute(new Runnable() {
            @Override
            public void run() {
                if(MetaDataUtil.getYunClientEnable(activity)){
                    YunPluginManager.getInstance().setSdkCallBack(ChannelCallbackManager.getInstance().getCallback());
                }
                if (isCaptureSdkPresent()) {
                    K3Logger.d(K3LogMode.INIT, "初始化合规SDK上传器");
                    KKKCaptureSdk.getInstance().initUploader(activity);
                }
                // Common parameters are built before afterCommonParamsInit, so the channel hook
                // can read them.
                CommonParamMap.init(activity, FuseSdkImpl.this.getChannelName(), FuseSdkImpl.this.getChannelVersion());
                channelInit.afterCommonParamsInit();
                AdPluginManger.getInstance().initSdk(activity);
                MediaSdk.getInstance().onActive(activity);
                MediaSdk.getInstance().checkCacheOrderStatus(context);
                K3Logger.d(K3LogMode.INIT, "app启动日志打点");
                EventTrackManager.getInstance().invokeTrackEvent(context, 1, 10001);
                DataReporter.reportEvent(context, DataInsideEvent.SDK_INIT);
                if (MetaDataUtil.getCopyRightFlag(FuseSdkImpl.this.activity)) {
                    FuseInitManager.getInstance().showAgeNotice(activity, new FuseInitManager.AgeNoticeCallback() {
                        @Override
                        public void onConfirmed() {
                            FuseInitManager.getInstance().startInit(FuseSdkImpl.this.activity);
                        }
                    });
                } else {
                    FuseInitManager.getInstance().startInit(FuseSdkImpl.this.activity);
                }
            }
        });
    }

    /**
     * Public flag copied from KKKGameInitInfo in init2; false before init2 runs.
     */
    public boolean newLoginMode;

    /**
     * Checks gates in a fixed order: yun path, repeated new-mode login, maintenance, init still
     * running, exit-on-close, then init complete or retry. The first gate that matches ends the
     * call.
     */
    public void login(Activity activity, IChannelLogin channelLogin) {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "FuseSdk login");
        if (MetaDataUtil.getYunClientEnable(activity)) {
            YunPluginManager.getInstance().invokeWeiClientLogin(activity, ChannelCallbackManager.getInstance().getCallback());
            return;
        }

        // 新登录模式： 重复login回调登录成功
        if (newLoginMode && !TextUtils.isEmpty(CommonBackLoginInfo.getInstance().authCode)) {
            // isLogined stops repeated login calls from firing a second success callback; it is
            // set before notifying, so a re-entrant call also returns here.
            if (CommonBackLoginInfo.getInstance().isLogined) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "已登录状态，不重复回调登录成功");
                return;
            }
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "new login···");
            CommonBackLoginInfo.getInstance().isLogined = true;
            // Replays the stored status code and auth-code JSON instead of calling the channel
            // again.
            ChannelCallbackManager.getInstance().notifyLoginResult(CommonBackLoginInfo.getInstance().statusCode, CommonBackLoginInfo.getInstance().toJsonAuthCode());
            return;
        }

        // 新登陆模式：重复login回调登录成功 --END

        if (PrivacyManager.getInstance().maintenanceShown) {
            K3Logger.e("有宕机公告，停止登录");
            return;
        }
        if (FuseInitManager.getInstance().isInitializing()) {
            // The login request is handed to ChannelCallbackManager as pending instead of being
            // dropped while init is in progress.
            ChannelCallbackManager.getInstance().setPendingLogin(channelLogin);
            K3Logger.e("渠道或融合初始化未完成，停止登录");
            return;
        }
        if (FuseInitManager.getInstance().mustExitOnClose) {
            K3Logger.e("初始化返回拦截登录");
            // Reports code -1 to the game so it learns login was blocked.
            ChannelCallbackManager.getInstance().notifyLoginResult(-1L, "初始化返回拦截登录");
            return;
        }
        if (FuseInitManager.getInstance().isInitComplete()) {
            // 第一次启动正常登陆
            K3LogIDUtils.resetActionId();
            // A null channelLogin is skipped silently, after the action id has already been reset.
            if (channelLogin != null) {
                channelLogin.channelLogin(new LoginInfo(FuseInitManager.getInstance().initBean.loginInfo));
            }
        } else {
            // 初始化失败，重新尝试阻断登陆
            FuseInitManager.getInstance().retryInit(activity);
        }
    }

    public void relogin(Activity activity, IChannelRelogin channelRelogin) {
        if (MetaDataUtil.getYunClientEnable(activity)) {
            YunPluginManager.getInstance().invokeWeiClientReLogin(activity);
            return;
        }
        // Outside new-login mode relogin does nothing at all.
        if (newLoginMode) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "FuseSdk reLogin");
            channelRelogin.channelRelogin();
            // Media is told of the logout after the channel relogin has been started.
            MediaSdk.getInstance().onUserLogout(activity);
        }
    }

    /**
     * Verifies the game's login once per SDK login: after the first full comparison checkUserOver
     * is true and later calls only log.
     */
    public void checkUserInfo(Activity activity, KKKGameUserInfo userInfo) {
        if (activity == null || userInfo == null) {
            return;
        }
        if (MetaDataUtil.getYunClientEnable(activity)) {
            YunPluginManager.getInstance().invokeWeiClientCheckUserInfo(activity, userInfo);
            return;
        }
        if (!newLoginMode) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "checkUserInfo -> 非新登录流程，不做游戏登录验证处理");
            return;
        }
        if (CommonBackLoginInfo.getInstance().checkUserOver) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "checkUserInfo -> 游戏已登录验证，不做处理");
        } else {
            if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "checkUserInfo -> SDK的userId为空，不做游戏登录验证处理");
                return;
            }
            // A failed game login clears the SDK user, tells the player to log in again and pauses
            // media through onPause2, without setting checkUserOver.
            if (!userInfo.isLoginSuccess()) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "checkUserInfo -> 游戏登录失败，SDK清空当前用户信息");
                CommonBackLoginInfo.getInstance().reset();
                K3ToastUtils.showLong(activity, "账号登录异常，请重新登录");
                onPause2(activity);
                return;
            }

            String userId = userInfo.getUserId();
            int deployId = userInfo.getDeployId();
            K3Logger.d(K3LogMode.LOGIN_REGISTER,"进行登录验证：isLoginSuccess=" + userInfo.isLoginSuccess() + ", userId=" + userId + ", deployId=" + deployId
                    + " SDK的cpUserId=" + CommonBackLoginInfo.getInstance().cpUserId + "，getDeployId=" + getDeployId(activity));
            // A mismatch on either id shows account error type 0. Example: SDK cpUserId "A" and
            // game userId "B" raise the dialog, and checkUserOver still becomes true.
            if ((!CommonBackLoginInfo.getInstance().cpUserId.equals(userId)) || getDeployId(activity) != deployId) {
                FuseCommonManager.getInstance().showAccountError(this.activity, 0);
            }
            CommonBackLoginInfo.getInstance().checkUserOver = true;
        }
    }

    /**
     * Gates run in order: yun path, init complete, network, SDK user present, uid match; only then
     * does ChargeManager start.
     */
    public void charge(Activity activity, KKKGameChargeInfo chargeInfo, IChannelCharge channelCharge) {
        if (MetaDataUtil.getYunClientEnable(activity)) {
            YunPluginManager.getInstance().invokeWeiClientCharge(activity, chargeInfo);
            return;
        }
        K3Logger.d(K3LogMode.PAY, "FuseSdk charge");
        if (!FuseInitManager.getInstance().isInitComplete()) {
            K3ToastUtils.showLong(activity, "初始化失败，停止充值");
            K3Logger.e("初始化失败，停止充值");
            return;
        }
        if (!K3DeviceHelper.isNetworkConnected(activity)) {
            K3ToastUtils.showLong(activity, "请检查您的网络配置，稍后重试！");
            return;
        }
        String userId = CommonBackLoginInfo.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            // The expired-session outcome is recorded on chargeInfo itself and toasted; nothing is
            // sent to the channel.
            chargeInfo.setState(false);
            chargeInfo.setMsg("用户信息过期，请重新登录");
            K3ToastUtils.showLong(activity, "用户信息过期，请重新登录");
            return;
        }

        // An empty game uid skips this check; a non-empty one must equal cpUserId or account error
        // type 3 is shown.
        if(!TextUtils.isEmpty(chargeInfo.getUid())&&!CommonBackLoginInfo.getInstance().cpUserId.equals(chargeInfo.getUid())){
            K3Logger.d(K3LogMode.PAY,"充值用户id验证：游戏的uid=" + chargeInfo.getUid() + "，SDK的cpUserId=" + CommonBackLoginInfo.getInstance().cpUserId);
            FuseCommonManager.getInstance().showAccountError(this.activity, 3);
            return;
        }

        // The order's uid is overwritten with the SDK userId, not cpUserId, before it goes to
        // ChargeManager.
        chargeInfo.setUid(userId);
        // Missing role reports only cause a toast; the charge still proceeds.
        if (!roleDataSent) {
            K3ToastUtils.showLong(activity, "角色登录等统计接口没有调用");
        }
        ChargeManager.getInstance().startCharge(activity, chargeInfo, channelCharge);
    }

    public void roleLogin(Activity activity, KKKGameRoleData roleData) {
        if (MetaDataUtil.getYunClientEnable(activity)) {
            YunPluginManager.getInstance().invokeWeiClientSendRoleInfo(activity, roleData, "roleLogin");
            return;
        }
        if (newLoginMode) {
            // An unverified user in new-login mode gets account error type 1 once; marking
            // checkUserOver lets the next role call through.
            if (!CommonBackLoginInfo.getInstance().checkUserOver) {
                K3Logger.d("roleLogin -> 新登录流程，游戏未进行用户验证状态处理");
                FuseCommonManager.getInstance().showAccountError(this.activity, 1);
                CommonBackLoginInfo.getInstance().checkUserOver = true;
                return;
            }
        }
        // Same uid rule as charge: an empty uid is accepted, a different non-empty one shows
        // account error type 2.
        if (!TextUtils.isEmpty(roleData.getUid())&&!CommonBackLoginInfo.getInstance().cpUserId.equals(roleData.getUid())){
            K3Logger.d("roleLogin -> 角色登录用户id验证：游戏的uid=" + roleData.getUid() + "，SDK的cpUserId=" + CommonBackLoginInfo.getInstance().cpUserId);
            FuseCommonManager.getInstance().showAccountError(this.activity, 2);
            return;
        }
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "****角色登录统计接口****");
        // sendRoleInfo may reject the data, but the DataReporter and MediaSdk calls below still
        // run because it returns no result.
        sendRoleInfo(1, activity, roleData);
        DataReporter.reportEvent(activity, DataInsideEvent.SDK_ROLE_LOGIN,roleData);
        MediaSdk.getInstance().onRoleLogin(activity, roleData.getRoleId(), roleData.getRoleLevel());
    }

    public void roleCreate(Activity activity, KKKGameRoleData roleData) {
        if (MetaDataUtil.getYunClientEnable(activity)) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "lebian wei client roleCreate···");
            YunPluginManager.getInstance().invokeWeiClientSendRoleInfo(activity, roleData, "roleCreate");
            return;
        }
        // Same one-time verification gate as roleLogin, but role creation has no uid comparison.
        if (newLoginMode) {
            if (!CommonBackLoginInfo.getInstance().checkUserOver) {
                K3Logger.d("roleCreate -> 新登录流程，游戏未进行用户验证状态处理");
                FuseCommonManager.getInstance().showAccountError(this.activity, 1);
                CommonBackLoginInfo.getInstance().checkUserOver = true;
                return;
            }
        }
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "****角色创建统计接口****");
        sendRoleInfo(0, activity, roleData);
        DataReporter.reportEvent(activity, DataInsideEvent.SDK_ROLE_ADD,roleData);
        MediaSdk.getInstance().onRoleCreate(activity, roleData.getRoleId(), roleData.getRoleLevel());
    }

    public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {
        if (MetaDataUtil.getYunClientEnable(activity)) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "lebian wei client roleLevelUpdate···");
            YunPluginManager.getInstance().invokeWeiClientSendRoleInfo(activity, roleData, "roleLevelUpdate");
            return;
        }
        // Level updates skip both the new-login verification gate and the uid comparison.
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "****角色升级统计接口****");
        sendRoleInfo(2, activity, roleData);
        DataReporter.reportEvent(activity, DataInsideEvent.SDK_ROLE_LEVEL, roleData);
        MediaSdk.getInstance().onRoleUpgrade(activity, roleData.getRoleId(), roleData.getRoleLevel());
    }

    /**
     * roleState: 0 创建角色，1 角色登录，2 角色升级
     */
    private void sendRoleInfo(final int roleState, final Activity activity, final KKKGameRoleData roleData) {
        // Reporting needs a logged-in SDK user; without one, only a toast is shown.
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            K3ToastUtils.showLong(activity, "sendRole：请先登录");
            return;
        }
        if (TextUtils.isEmpty(roleData.getUserMoney()) || TextUtils.isEmpty(roleData.getVipLevel())) {
            K3ToastUtils.showLong(activity, "缺少UserMoney,VipLevel参数，请参考运营统计接口文档");
            return;
        }
        // Only the length is checked: a 10-character value passes, a 13-character value is
        // rejected.
        if (TextUtils.isEmpty(roleData.getRoleCTime()) || roleData.getRoleCTime().length() != 10) {
            K3ToastUtils.showLong(activity, "角色登录：RoleCTime必须传服务器时间，并且是10位时间戳不能变动的");
            return;
        }
        // Set only after validation, so openGmPage and share see role data that passed these
        // checks.
        roleDataSent = true;
        this.roleData = roleData;
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "角色上报数据 : " + roleData);
        try {
            switch (roleState) {
                case 0:
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "--------- roleCreate ---------");
                    // Reports are sent with the stored Activity from init2, not the Activity
                    // passed in.
                    FuseApi.reportRoleInfo(this.activity, 0, roleData);
                    // With group id "5", role creation also sends a role-login report with state
                    // 1.
                    if (TextUtils.equals(MetaDataUtil.getGroupID(activity), "5")) {
                        K3Logger.d(K3LogMode.LOGIN_REGISTER, "--------- roleLogin ---------");
                        FuseApi.reportRoleInfo(this.activity, 1, roleData);
                    }
                    break;
                case 1:
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "--------- roleLogin ---------");
                    FuseApi.reportRoleInfo(this.activity, 1, roleData);
                    break;
                case 2:
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "--------- roleLevelUp ---------");
                    FuseApi.reportRoleInfo(this.activity, 2, roleData);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A failing report is only printed; the debug toast below still runs.
            e.printStackTrace();
        }

        // The debug toast is posted to the main thread through K3MainThreadExecutor.
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                K3ToastUtils.showDebug(activity, roleData.toString());
            }
        });
    }

    /**
     * 打开游戏GM页面
     */
    public void openGmPage(Context context) {
        if (MetaDataUtil.getYunClientEnable(context)) {
            YunPluginManager.getInstance().invokeWeiClientOpenGmPage(context);
            return;
        }
        // The GM page needs role data stored by a successful sendRoleInfo call.
        if (roleData == null) {
            K3ToastUtils.showLong(context, "角色接口还未调用");
            K3Logger.e("角色接口还未调用");
            return;
        }
        FuseCommonManager.getInstance().openGmPage(context, roleData);
    }

    public void openPrivacy(Context context) {
        // Same path as openFeature, with function type fixed at 3.
        FuseCommonManager.getInstance().openAgreement(context, 3L);
    }

    public void openFeature(Context context, long functionType) {
        FuseCommonManager.getInstance().openAgreement(context, functionType);
    }

    public void showPage(Context context, Integer forceCertification) {
        RealNameManager.getInstance().showLoginDialog(context, forceCertification);
    }

    public boolean isPhoneBound() {
        // On the yun path the plugin's answer is returned as is; the SDK user state is not
        // checked.
        if (MetaDataUtil.getYunClientEnable(context)) {
            return YunPluginManager.getInstance().invokeWeiClientCheckBindPhoneState();
        }
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            K3Logger.e("userId is null");
            return false;
        }
        // Any non-zero isBindPhone value counts as bound.
        return CommonBackLoginInfo.getInstance().isBindPhone != 0;
    }

    /**
     * Built-in function names are handled first and most return null; any other name is passed to
     * the channel, so channelExtendFunction must be non-null for them.
     */
    public Object invokeExtendFunction(Activity activity, String function, String params, Object data, IChannelExtendFunction channelExtendFunction) {
        K3Logger.d("FuseSdk extendFunctionExecute -> function：" + function + " params：" + params);
        if (TextUtils.equals("callJoinQQGroup", function)) {
            FuseCommonManager.getInstance().joinQQGroup(activity);
            return null;
        }
        if (TextUtils.equals("getUserAge", function)) {
            K3Logger.d("return user age : "+CommonBackLoginInfo.getInstance().age);
            return CommonBackLoginInfo.getInstance().age;
        }
        if (TextUtils.equals("playFuseVideoAdEnable", function)) {
            return AdPluginManger.getInstance().playFuseVideoAdEnable();
        }
        // When data is not a KKKAdCallback, this name falls through to the channel instead.
        if (TextUtils.equals("playFuseVideoAd", function) && data instanceof KKKAdCallback) {
            AdPluginManger.getInstance().playFuseVideoAd(activity, (KKKAdCallback) data);
            return null;
        }
        if (TextUtils.equals("openFuseWebView", function)) {
            FuseCommonManager.getInstance().openUrl(activity, params);
            return null;
        }
        if (TextUtils.equals("getAgreementConfig", function)) {
            FuseCommonManager.getInstance().showAgreement(data);
            return null;
        }
        if (TextUtils.equals("openAgreementTip", function)) {
            FuseCommonManager.getInstance().openAgreement(activity, 1L);
            return null;
        }
        if (TextUtils.equals("shareWechatEnable", function)) {
            return ShareManager.getInstance().isWechatEnable();
        }
        if (TextUtils.equals("share", function)) {
            // Shares with the stored roleData, which is still null if no role report has passed
            // validation.
            ShareManager.getInstance().share(activity, roleData, params, data, channelExtendFunction);
            return null;
        }

        Object result = channelExtendFunction.extendChannelFunctionExecute(activity, function, params, data);
        // For these two capability queries a null channel answer becomes false, so callers get a
        // boolean.
        if (TextUtils.equals("startLiveEnable", function) || TextUtils.equals("openForumPageEnable", function)) {
            if (result == null) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Created in init2 and set back to null in onDestroy2 after unregistering, so a later init2
     * does not unregister it twice.
     */
    private NetworkChangeReceiver networkReceiver;
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Network changes are ignored until init2 has stored an Activity.
            if (FuseSdkImpl.this.activity != null) {
                FuseInitManager.getInstance().onNetworkChanged(K3DeviceHelper.isNetworkConnected(context));
            }
        }
    }

    /**
     * Probes for the capture class by name, so the capture SDK calls run only when that class is
     * on the classpath.
     */
    private boolean isCaptureSdkPresent() {
        try {
            Class.forName("cn.draritro.capture.KKKCaptureSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void showExitDialog(Activity activity) {
        // Uses the Tencent yun flag, not the general yun-client flag used by the other methods.
        if(MetaDataUtil.getTencentYunClientEnable(activity)){
            YunPluginManager.getInstance().invokeWeiClientShowExitDialog(activity);
        } else {
            FuseCommonManager.getInstance().showQuitDialog(activity);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isH5Game() {
        // Returns false until attachBaseContext2 has stored config.
        return config != null && config.isH5Game;
    }

    public int getChannelId() {
        return config != null ? config.channelId : 0;
    }

    public String getChannelName() {
        return config != null ? config.channelName : "";
    }

    public String getChannelVersion() {
        return config != null ? config.channelVersion : "";
    }

    public JSONObject getExtAd() {
        return config != null ? config.extAd : null;
    }

    private boolean roleDataSent = false;
    private KKKGameRoleData roleData = null;

    public KKKGameRoleData getRoleData() {
        return roleData;
    }

    /**
     * Returns the same literal that attachBaseContext2 writes into config.fuseVersion, so both
     * stay in step only if edited together.
     */
    public String getFuseVersion() {
        return "10.5.0";
    }

    /**
     * A non-empty yun package id wins; otherwise the metadata package id is returned.
     */
    public String getPackageId(Context context) {
        if (MetaDataUtil.getYunClientEnable(context)) {
            String packageId = YunPluginManager.getInstance().invokeWeiClientGetPackageId();
            if (!TextUtils.isEmpty(packageId)) {
                return packageId;
            }
        }
        return MetaDataUtil.get3kPackageId(context);
    }

    /**
     * Precedence: non-zero yun deploy id, then the configured deploy id if one is present, else
     * the platform channel id. A configured value that is not a number, such as "abc", logs an
     * error and returns 0.
     */
    public int getDeployId(Context context) {
        if (MetaDataUtil.getYunClientEnable(context)) {
            int deployId = YunPluginManager.getInstance().invokeWeiClientGetDeployId();
            if (deployId != 0) {
                return deployId;
            }
        }
        // 申请到配置id，用配置id
        if (MetaDataUtil.checkDeployId(this.context)) {
            int deployId = 0;
            try {
                deployId = Integer.parseInt(MetaDataUtil.getDeployId(this.context));
            } catch (Exception e) {
                e.printStackTrace();
                K3Logger.e("getPlatformChanleId 配置id出现异常！");
            }
            return deployId;
        }
        return MetaDataUtil.getPlatformChannelId(context);
    }


    public void onPause2(Activity activity) {
        K3Logger.d("FuseSdk onPause");
        MediaSdk.getInstance().onPause(activity);
    }

    public void onResume2(Activity activity) {
        K3Logger.d("FuseSdk onResume");
        MediaSdk.getInstance().onResume(activity);
    }

    public void onDestroy2(Activity activity) {
        // A null Activity returns before anything is released, including the network receiver.
        K3Logger.d("FuseSdk onDestroy 释放资源");
        if (activity == null) {
            return;
        }
        if (MetaDataUtil.getYunClientEnable(activity)) {
            YunPluginManager.getInstance().onDestroy(activity);
        }

        Avenger.getInstance().onDestory();

        // Unregisters from the stored Activity that init2 registered on, even if a different
        // Activity is passed in.
        if (this.activity != null && networkReceiver != null) {
            this.activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        RealNameManager.getInstance().cancelOnlineTimer();
        RealNameManager.getInstance().dismissTipsDialog();
        MediaSdk.getInstance().onDestroy(activity);
    }

    public void onResult(int resultKind, int result) {
        // Forwards the result to the teenager-mode switch using the stored Activity.
        FuseLoginHelper.getInstance().showTeenagerModeSwitch(activity, resultKind, result);
    }


    /**
     * Passed to every channel in init2; each callback turns channel codes into
     * ChannelCallbackManager notifications.
     */
    private IFuseResponse fuseResponse = new IFuseResponse() {

        @Override
        public void onInit(long code, String switchData) {
            // Code 0 alone marks init successful; on any other code switchData is passed on as the
            // error message.
            if (code == 0) {
                FuseInitManager.getInstance().setGameInitState(InitState.SUC);
                ChannelCallbackManager.getInstance().notifyInitSuccess(switchData);
            } else {
                FuseInitManager.getInstance().setGameInitState(InitState.FAIL);
                ChannelCallbackManager.getInstance().notifyError(switchData);
            }
        }

        @Override
        public void onLogin(long code, String msg, ChannelLoginResult channel, IResponse<JSONObject> extResp) {
            if (code == 0) {
                // A successful channel login goes through FuseLoginHelper with the stored
                // Activity; a failure forwards the code narrowed to int.
                FuseLoginHelper.getInstance().handleChannelLogin(activity, channel, extResp);
            } else {
                // 登录失败
                ChannelCallbackManager.getInstance().notifyLoginFailed((int) code);
            }
        }

        @Override
        public void onLogout(long code, String msg) {
            // Local login state and the online timer are cleared only for code 0, but the game is
            // notified of every logout code.
            if (code == 0) {
                RealNameManager.getInstance().cancelOnlineTimer();
                CommonBackLoginInfo.getInstance().reset();
            }
            ChannelCallbackManager.getInstance().notifyLogout(code, msg);
        }

        @Override
        public void reloginOnFinish(int code, String msg) {
            ChannelCallbackManager.getInstance().notifyReloginResult(code, msg);
        }

        @Override
        public void onExit(long code, String msg) {
            ChannelCallbackManager. getInstance().notifyExit(code, msg);
        }

        @Override
        public void onPayFinish(long code, String msg) {
            ChannelCallbackManager.getInstance().notifyPay(code, msg);
        }

        @Override
        public void invokeFuseMethod(Activity activity, String action, Object data, K3RequestCallback callback) {
            FuseCommonManager.getInstance().invokeFuseMethod(activity, action, data, callback);
        }
    };
}
