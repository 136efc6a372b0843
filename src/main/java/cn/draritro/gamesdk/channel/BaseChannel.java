/*
 * Base class for a distribution-channel adapter that the game SDK drives. Subclasses must supply
 * version, name, login, payment, role reporting and exit-view handling. Lifecycle callbacks, live
 * streaming, forum pages and the person view default to doing nothing or to reporting the feature
 * as unavailable. init stores the activity, game configuration and callback in protected fields,
 * so any subclass code that reads them depends on init having run first.
 */
package cn.draritro.gamesdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.entity.SdkChannelSplash;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.inter.IResponse;

import org.json.JSONObject;

public abstract class BaseChannel {

    protected Activity activity;
    /**
     * 第三方游戏及SDK配置
     */
    protected KKKGameInitInfo initInfo;
    /**
     * Callback into the host SDK; it is null until init runs, and reLogin checks for that.
     */
    protected IFuseResponse fuseResponse;

    public void attach(Application application, Context context) {

    }

    public void initApplication(Application app) {

    }

    /**
     * The default answers at once with code 0, an empty message and no splash, so a caller waiting
     * on the response can continue when the channel has no welcome screen.
     */
    public void initWelcomeActivity(Activity activity, IResponse<SdkChannelSplash> response) {
        if (response != null) {
            response.onResponse(0, "", null);
        }
    }

    /**
     * 初始化
     */
    public void init(Activity activity, KKKGameInitInfo initInfo, IFuseResponse fuseResponse) {
        this.activity = activity;
        this.initInfo = initInfo;
        this.fuseResponse = fuseResponse;
    }

    /**
     * 返回渠道版本
     */
    public abstract String getChannelVersion();

    /**
     * 返回平台渠道名称
     */
    public abstract String getChannelName();

    /**
     * 登陆
     */
    public abstract void login(Activity activity, LoginInfo loginInfo);

    /**
     * 重连功能,如切换账号
     */
    public void reLogin(Activity activity) {
        // 通知第三方游戏账号登出
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "channel reLogin.");
        if (fuseResponse != null) {
            // The message means "account logged out"; a subclass that overrides reLogin without
            // calling super skips this notification.
            fuseResponse.onLogout(0, "账号登出");
        }
    }

    /**
     * 支付时获取额外参数设置
     */
    public OrderExtParams getOrderExtParams(Activity activity, KKKGameChargeInfo chargeInfo) {
        // null means no extra order parameters; subclasses override this to supply their own.
        return null;
    }

    /**
     * 支付
     */
    public abstract void charge(Activity activity, KKKGameChargeInfo chargeInfo, JSONObject result);

    /**
     * 角色信息
     */
    public abstract void roleLogin(Activity activity, KKKGameRoleData data);

    /**
     * 角色创建
     */
    public abstract void roleCreate(Activity activity, KKKGameRoleData data);

    /**
     * 角色升级
     */
    public abstract void roleLevelUpdate(Activity activity, KKKGameRoleData data);

    // 角色在线
    public void roleOnline(Activity activity, KKKGameRoleData data) {
    }


    // 退出
    public abstract boolean hasExitView();
    public abstract boolean showExitView(Activity activity);

    public String getUserId() {
        // Reads the user id from the CommonBackLoginInfo singleton, so every channel sees whatever
        // value was last stored there.
        return CommonBackLoginInfo.getInstance().userId;
    }

    public boolean showPersonView(Activity activity) {
        // false is the default for channels without a person view; ChannelServiceImpl drops this
        // result.
        return false;
    }

    public void onPause(Activity activity) {

    }

    public void onResume(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onWindowFocusChanged(boolean focus) {

    }

    /**
     * Results arrive as boxed Integer values, matching the signature that ChannelServiceImpl
     * forwards.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, Integer[] results) {

    }

    public void channelUpdate(Activity activity){

    }

    public boolean startLiveEnable(Activity activity){
        // These defaults, together with startLive and the forum pair below, report the feature as
        // unavailable and do nothing when called.
        return false;
    }

    public void startLive(Activity activity, KKKCallback callback){
    }

    public boolean openForumPageEnable(Activity activity){
        return false;
    }

    public void openForumPage(Activity activity){
    }

    public JSONObject getDataJson() {
        return null;
    }
}
