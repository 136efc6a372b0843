/*
 * Implements the SDK's channel service by passing every call on to one BaseChannel chosen at
 * startup. attachBaseContext reads the platform channel id from the app's metadata and builds the
 * matching adapter. Each later method forwards to that adapter when one exists; otherwise it
 * returns an empty string, false or null, or does nothing. An unknown channel id therefore leaves
 * the whole service inert without raising an error. attachBaseContext must run before any other
 * call, since nothing else creates the channel.
 */
package cn.draritro.gamesdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.entity.SdkChannelId;
import cn.draritro.gamesdk.base.entity.SdkChannelSplash;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.inter.IWXApi;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.impl.DefaultChannel;
import cn.draritro.gamesdk.channel.impl.vivo.CommonSdkImplVivo;
import cn.draritro.gamesdk.channel.util.WxApiHolder;
import cn.draritro.gamesdk.framework.module.IChannelService;

import org.json.JSONObject;

public class ChannelServiceImpl implements IChannelService {


    /**
     * Set only by attachBaseContext; a second call replaces the adapter, and the old one receives
     * no callback.
     */
    private BaseChannel channel;

    private BaseChannel createChannel(Context context, int channelId) {
        // Only SdkChannelId.KKK and SdkChannelId.VIVO map to adapters; any other id gives null.
        switch (channelId) {
            case SdkChannelId.KKK:
                return new DefaultChannel();
            case SdkChannelId.VIVO:
                return new CommonSdkImplVivo();
            default:
                return null;
        }
    }

    @Override
    public void attachBaseContext(Application application, Context baseContext) {
        K3Logger.d("ChannelServiceImpl attachBaseContext");
        int channelId = MetaDataUtil.getPlatformChannelId(baseContext);
        // With the VIVO id this yields a CommonSdkImplVivo, whose attach then receives the same
        // application and base context.
        channel = createChannel(baseContext, channelId);
        if (channel != null) {
            channel.attach(application, baseContext);
        }

    }

    @Override
    public void initApplication(Application app) {
        if (channel != null) {
            // Relies on attachBaseContext having set the channel; otherwise the call is silently
            // dropped.
            channel.initApplication(app);
        }
    }

    @Override
    public String getChannelVersion() {
        if (channel != null) {
            return channel.getChannelVersion();
        }
        // Without a channel this returns an empty string, not null, so callers can concatenate or
        // compare the result without a null check.
        return "";
    }

    @Override
    public String getChannelName() {
        if (channel != null) {
            return channel.getChannelName();
        }
        return "";
    }

    @Override
    public void initWelcomeActivity(Activity activity, IResponse<SdkChannelSplash> response) {
        if (channel != null) {
            channel.initWelcomeActivity(activity, response);
        }
    }

    @Override
    public void init(Activity activity, KKKGameInitInfo gameInitInfo, IFuseResponse fuseResponse) {
        if (channel != null) {
            // BaseChannel.init stores these for the adapter's later calls; if it never runs, the
            // default reLogin has no callback to tell of the logout.
            channel.init(activity, gameInitInfo, fuseResponse);
        }
    }

    @Override
    public void login(Activity activity, LoginInfo loginInfo) {
        if (channel != null) {
            channel.login(activity, loginInfo);
        }
    }

    @Override
    public void reLogin(Activity activity) {
        if (channel != null) {
            channel.reLogin(activity);
        }
    }

    @Override
    public OrderExtParams getOrderExtParams(Activity activity, KKKGameChargeInfo chargeInfo) {
        // null here covers both "no channel" and "the channel adds no order parameters".
        return channel == null ? null : channel.getOrderExtParams(activity, chargeInfo);
    }

    @Override
    public void charge(Activity activity, KKKGameChargeInfo chargeInfo, JSONObject result) {
        if (channel != null) {
            channel.charge(activity, chargeInfo, result);
        }
    }

    @Override
    public boolean hasExitView(Activity activity) {
        if (channel != null) {
            // The activity argument is not passed on, because BaseChannel.hasExitView takes none.
            return channel.hasExitView();
        }
        // false reports that no channel exit view exists.
        return false;
    }

    @Override
    public boolean showExitView(Activity activity) {
        if (channel != null) {
            return channel.showExitView(activity);
        }
        return false;
    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData data) {
        if (channel != null) {
            channel.roleLogin(activity, data);
        }
    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData data) {
        if (channel != null) {
            channel.roleCreate(activity, data);
        }
    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData data) {
        if (channel != null) {
            channel.roleLevelUpdate(activity, data);
        }
    }

    @Override
    public void roleOnline(Activity activity, KKKGameRoleData data) {
        if (channel != null) {
            channel.roleOnline(activity, data);
        }
    }

    @Override
    public void showPersonView(Activity activity) {
        if (channel != null) {
            // The boolean returned by BaseChannel.showPersonView is dropped, because this method
            // returns void.
            channel.showPersonView(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (channel != null) {
            // Lifecycle calls from here through onDestroy only forward; BaseChannel's defaults are
            // empty, so a channel reacts only to those it overrides.
            channel.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (channel != null) {
            channel.onResume(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (channel != null) {
            channel.onRestart(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (channel != null) {
            channel.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (channel != null) {
            channel.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (channel != null) {
            channel.onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (channel != null) {
            channel.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (channel != null) {
            channel.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        if (channel != null) {
            channel.onWindowFocusChanged(focus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (channel != null) {
            channel.onConfigurationChanged(newConfig);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, Integer[] results) {
        if (channel != null) {
            // The permission and result arrays are passed through unchanged.
            channel.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    @Override
    public void setFuseWxApi(IWXApi wxApi) {
        // Stored in the static WxApiHolder field whether or not a channel exists, so it can be set
        // before attachBaseContext and is shared by all code that reads that holder.
        WxApiHolder.wxApi = wxApi;
    }

    @Override
    public void channelUpdate(Activity activity) {
        if (channel != null) {
            channel.channelUpdate(activity);
        }
    }

    @Override
    public boolean startLiveEnable(Activity activity) {
        // Short-circuits to false without a channel; otherwise the adapter decides, and
        // BaseChannel's default is false.
        return channel != null && channel.startLiveEnable(activity);
    }

    @Override
    public void startLive(Activity activity, KKKCallback kkkCallback) {
        if (channel != null) {
            channel.startLive(activity, kkkCallback);
        }
    }

    @Override
    public boolean openForumPageEnable(Activity activity) {
        // Same rule as startLiveEnable: false without a channel, otherwise the adapter's answer,
        // which is false by default.
        return channel != null && channel.openForumPageEnable(activity);
    }

    @Override
    public void openForumPage(Activity activity) {
        if (channel != null) {
            channel.openForumPage(activity);
        }
    }


    @Override
    public JSONObject getDataJson() {
        if (channel != null) {
            // BaseChannel returns null unless a channel overrides it, so null is also the usual
            // result with a channel present.
            return channel.getDataJson();
        }
        return null;
    }

}
