/*
 * Contract for one channel's SDK. SdkCore holds one ChannelServiceImpl and calls it for each
 * game-facing operation. Most methods mirror a SdkCore call of the same purpose. The extension
 * methods from setFuseWxApi to getDataJson are reached by name through
 * SdkCore.extendFunctionExecute.
 */
package cn.draritro.gamesdk.framework.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.entity.SdkChannelSplash;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.inter.IWXApi;

import org.json.JSONObject;

/**
 * 渠道服务：SdkCore 通过它调用当前渠道（实现见 ChannelServiceImpl）
 */
public interface IChannelService {

    void attachBaseContext(Application application, Context baseContext);

    void initApplication(Application app);

    /**
     * Read right after attachBaseContext to fill the Config, before FuseSdkImpl is attached;
     * SdkCore.getSdkVersion also returns it.
     */
    String getChannelVersion();

    String getChannelName();

    void initWelcomeActivity(Activity activity, IResponse<SdkChannelSplash> response);

    /**
     * fuseResponse is the channel's route for reporting init, login, logout, relogin, exit and pay
     * results back to the fuse side.
     */
    void init(Activity activity, KKKGameInitInfo gameInitInfo, IFuseResponse fuseResponse);

    void login(Activity activity, LoginInfo loginInfo);

    void reLogin(Activity activity);

    /**
     * Asked before the fuse order is placed; charge later receives that order's result JSON.
     */
    OrderExtParams getOrderExtParams(Activity activity, KKKGameChargeInfo chargeInfo);

    void charge(Activity activity, KKKGameChargeInfo chargeInfo, JSONObject result);

    boolean hasExitView(Activity activity);

    /**
     * SdkCore calls this only after hasExitView returned true in the same call.
     */
    boolean showExitView(Activity activity);

    void roleLogin(Activity activity, KKKGameRoleData data);

    void roleCreate(Activity activity, KKKGameRoleData data);

    void roleLevelUpdate(Activity activity, KKKGameRoleData data);

    void roleOnline(Activity activity, KKKGameRoleData data);

    void showPersonView(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    /**
     * The activity is the one FuseSdkImpl keeps, not one passed by the game.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean focus);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, Integer[] results);

    /**
     * Called only when the extension data is an IWXApi instance.
     */
    void setFuseWxApi(IWXApi wxApi);

    void channelUpdate(Activity activity);

    boolean startLiveEnable(Activity activity);

    /**
     * kkkCallback is null when the game's data was not a KKKCallback.
     */
    void startLive(Activity activity, KKKCallback kkkCallback);

    boolean openForumPageEnable(Activity activity);

    void openForumPage(Activity activity);

    JSONObject getDataJson();
}
