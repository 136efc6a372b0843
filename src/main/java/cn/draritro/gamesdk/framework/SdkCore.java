/*
 * Single entry object behind the game API. It splits each call between one channel service, a
 * ChannelServiceImpl created with the singleton, and the FuseSdkImpl singleton. Init, login,
 * relogin, charge and extension calls go to FuseSdkImpl with a small adapter object. FuseSdkImpl
 * then decides when to call back into the channel through that adapter. Role events and pause,
 * resume and destroy go to both sides in a fixed order. Start, restart, stop, focus, intent,
 * configuration and permission events reach only the channel.
 */
package cn.draritro.gamesdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.Config;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.entity.SdkChannelSplash;
import cn.draritro.gamesdk.base.inter.IChannelCharge;
import cn.draritro.gamesdk.base.inter.IChannelExtendFunction;
import cn.draritro.gamesdk.base.inter.IChannelInit;
import cn.draritro.gamesdk.base.inter.IChannelLogin;
import cn.draritro.gamesdk.base.inter.IChannelRelogin;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.inter.IWXApi;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.ChannelServiceImpl;
import cn.draritro.gamesdk.framework.module.IChannelService;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;

import org.json.JSONObject;

/**
 * Description: KKKGameSdk 的实现入口，把每个调用交给渠道服务（IChannelService）和融合（FuseSdkImpl）
 */
public class SdkCore {
    private static SdkCore instance;

    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    /**
     * Created once with the singleton; every channel call in this class goes through this
     * instance.
     */
    private final IChannelService channelService = new ChannelServiceImpl();

    private SdkCore() {
    }

    /**
     * The channel is picked first, so its name and version are in the Config before FuseSdkImpl
     * reads it (init2 stops without a channel name).
     */
    public void attach(Application application, Context baseContext) {
        channelService.attachBaseContext(application, baseContext);
        // A fresh Config per attach call; only the channel name and version are set here.
        Config config = new Config();
        config.channelName = channelService.getChannelName();
        config.channelVersion = channelService.getChannelVersion();
        FuseSdkImpl.getInstance().attachBaseContext2(baseContext, config);
    }

    public void init(Application application) {
        // The channel sets up on the Application before FuseSdkImpl does.
        channelService.initApplication(application);
        FuseSdkImpl.getInstance().initApplication2(application);
    }

    /**
     * A cloud client shows its own welcome step; otherwise the channel answers.
     */
    public void initWelcomeActivity(Activity activity, IResponse<SdkChannelSplash> response) {
        // The flag is read from fuse_cfg.properties on each call; when it is true the channel
        // service never sees the welcome call.
        if (MetaDataUtil.getYunClientEnable(activity)) {
            FuseSdkImpl.getInstance().initWelcome(activity, response);
        } else {
            channelService.initWelcomeActivity(activity, response);
        }
    }

    public void beforeInit(Activity activity, IResponse<String> response) {
        FuseSdkImpl.getInstance().beforeInit(activity, response);
    }

    public void init(final Activity activity, KKKGameInitInfo initInfo, KKKGameCallBack callBack) {
        // The game's callback goes to FuseSdkImpl, not to the channel; the channel only gets the
        // IFuseResponse that FuseSdkImpl passes into channelInit.
        FuseSdkImpl.getInstance().init2(activity, initInfo, callBack, new IChannelInit() {
            @Override
            public void channelInit(KKKGameInitInfo initInfo, IFuseResponse fuseResponse) {
                // Uses the activity from the outer init call, not one supplied by FuseSdkImpl.
                channelService.init(activity, initInfo, fuseResponse);
            }

            @Override
            public void afterCommonParamsInit() {
                // The channel service has no step that waits for the common params.
            }
        });
    }

    public void login(final Activity activity) {
        // The channel login runs only if and when FuseSdkImpl calls channelLogin, with the
        // LoginInfo it supplies.
        FuseSdkImpl.getInstance().login(activity, new IChannelLogin() {
            @Override
            public void channelLogin(LoginInfo loginInfo) {
                channelService.login(activity, loginInfo);
            }
        });
    }

    public void reLogin(final Activity activity) {
        // Same pattern as login: the channel's reLogin runs only when FuseSdkImpl invokes the
        // adapter.
        FuseSdkImpl.getInstance().relogin(activity, new IChannelRelogin() {
            @Override
            public void channelRelogin() {
                channelService.reLogin(activity);
            }
        });
    }

    public void checkUserInfo(Activity activity, KKKGameUserInfo userInfo) {
        FuseSdkImpl.getInstance().checkUserInfo(activity, userInfo);
    }

    public void charge(Activity activity, KKKGameChargeInfo chargeInfo) {
        // The order of steps is up to FuseSdkImpl; the adapter only forwards the ext-param request
        // and the final channel payment with the order result JSON.
        FuseSdkImpl.getInstance().charge(activity, chargeInfo, new IChannelCharge() {
            @Override
            public OrderExtParams getOrderExtParams(Activity activity, KKKGameChargeInfo chargeInfo) {
                return channelService.getOrderExtParams(activity, chargeInfo);
            }

            @Override
            public void channelCharge(Activity activity, KKKGameChargeInfo chargeInfo, JSONObject result) {
                channelService.charge(activity, chargeInfo, result);
            }
        });
    }

    /**
     * Answered by the channel alone; FuseSdkImpl is not asked.
     */
    public boolean hasExitView(Activity activity) {
        return channelService.hasExitView(activity);
    }

    /**
     * The channel's exit view when it has one, otherwise the SDK's own quit dialog.
     */
    public void showExitView(Activity activity) {
        // hasExitView is asked again on each call, so the choice follows the channel's answer at
        // that moment.
        if (channelService.hasExitView(activity)) {
            channelService.showExitView(activity);
        } else {
            FuseSdkImpl.getInstance().showExitDialog(activity);
        }
    }

    public void roleLogin(Activity activity, KKKGameRoleData data) {
        // FuseSdkImpl receives each role event before the channel does; create and level update
        // keep the same order.
        FuseSdkImpl.getInstance().roleLogin(activity, data);
        channelService.roleLogin(activity, data);
    }

    public void roleCreate(Activity activity, KKKGameRoleData data) {
        FuseSdkImpl.getInstance().roleCreate(activity, data);
        channelService.roleCreate(activity, data);
    }

    public void roleLevelUpdate(Activity activity, KKKGameRoleData data) {
        FuseSdkImpl.getInstance().roleLevelUpdate(activity, data);
        channelService.roleLevelUpdate(activity, data);
    }

    public void showUserCenter(Activity activity) {
        // Goes to the channel's showPersonView; FuseSdkImpl is not involved.
        channelService.showPersonView(activity);
    }

    public void onStart(Activity activity) {
        channelService.onStart(activity);
    }

    public void onRestart(Activity activity) {
        channelService.onRestart(activity);
    }

    public void onPause(Activity activity) {
        // Pause, resume and destroy go to the channel first and FuseSdkImpl second.
        channelService.onPause(activity);
        FuseSdkImpl.getInstance().onPause2(activity);
    }

    public void onResume(Activity activity) {
        channelService.onResume(activity);
        FuseSdkImpl.getInstance().onResume2(activity);
    }

    public void onStop(Activity activity) {
        channelService.onStop(activity);
    }

    public void onWindowFocusChanged(boolean focus) {
        channelService.onWindowFocusChanged(focus);
    }

    public void onDestroy(Activity activity) {
        channelService.onDestroy(activity);
        FuseSdkImpl.getInstance().onDestroy2(activity);
    }

    /**
     * The game passes no activity here; the channel gets the one kept by FuseSdkImpl's init.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        channelService.onActivityResult(FuseSdkImpl.getInstance().getActivity(), requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        channelService.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        channelService.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, Integer[] results) {
        // Results arrive boxed as Integer[], matching IChannelService, not the int[] Android hands
        // an activity.
        channelService.onRequestPermissionsResult(requestCode, permissions, results);
    }

    public String getPackageId(Context context) {
        // Answered by FuseSdkImpl; the channel service is not asked.
        return FuseSdkImpl.getInstance().getPackageId(context);
    }

    public int getDeployId(Context context) {
        return FuseSdkImpl.getInstance().getDeployId(context);
    }

    public void openGmPage(Context context) {
        FuseSdkImpl.getInstance().openGmPage(context);
    }

    /**
     * 已弃用：隐私协议（协议类型 3）
     */
    public void openPrivacy(Context context) {
        FuseSdkImpl.getInstance().openPrivacy(context);
    }

    public void openAgreementView(Context context, long typeValue) {
        FuseSdkImpl.getInstance().openFeature(context, typeValue);
    }

    public void openRealNamePage(Context context, int forceCertification) {
        // forceCertification passes unchanged to FuseSdkImpl.showPage.
        FuseSdkImpl.getInstance().showPage(context, forceCertification);
    }

    public boolean needCertificationNow() {
        return FuseSdkImpl.getInstance().isPhoneBound();
    }

    /**
     * Names FuseSdkImpl does not handle reach the channel's extension methods; any other name
     * answers null.
     */
    public Object extendFunctionExecute(Activity activity, String name, String params, Object back) {
        // back is handed to FuseSdkImpl and reaches the adapter as data only if FuseSdkImpl passes
        // it on.
        return FuseSdkImpl.getInstance().invokeExtendFunction(activity, name, params, back, new IChannelExtendFunction() {
            @Override
            public Object extendChannelFunctionExecute(Activity activity, String function, String params, Object data) {
                // Names are compared exactly with equals, so a null or differently cased name
                // falls through every branch and yields null.
                if ("startLiveEnable".equals(function)) {
                    // The three query names return the channel's value; a boolean comes back boxed
                    // as Boolean through the Object result.
                    return channelService.startLiveEnable(activity);
                }
                if ("openForumPageEnable".equals(function)) {
                    return channelService.openForumPageEnable(activity);
                }
                if ("getDataJson".equals(function)) {
                    return channelService.getDataJson();
                }
                if ("startLive".equals(function)) {
                    // data that is not a KKKCallback, for example a String, becomes null rather
                    // than failing the cast.
                    channelService.startLive(activity, data instanceof KKKCallback ? (KKKCallback) data : null);
                } else if ("openForumPage".equals(function)) {
                    channelService.openForumPage(activity);
                } else if ("channelUpdate".equals(function)) {
                    channelService.channelUpdate(activity);
                } else if ("setFuseWxApi".equals(function) && data instanceof IWXApi) {
                    channelService.setFuseWxApi((IWXApi) data);
                }
                // Every action name yields null, including those that did work.
                return null;
            }
        });
    }

    /**
     * 渠道sdk版本
     */
    public String getSdkVersion() {
        // Read from the same channel method attach used for Config.channelVersion.
        return channelService.getChannelVersion();
    }

    public String getSdkFuseVersion() {
        return FuseSdkImpl.getInstance().getFuseVersion();
    }
}
