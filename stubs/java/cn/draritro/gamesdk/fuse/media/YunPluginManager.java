// Stand-in for cn.draritro.gamesdk.fuse.media.YunPluginManager, the cloud-client (Lebian) plugin
// layer (README, "Stand-ins"). Only what FuseSdkImpl and FuseCommonManager call. There is no
// cloud client: calls do nothing, queries answer none, and the welcome step answers (0, "", null)
// as when there is no splash step.
package cn.draritro.gamesdk.fuse.media;

import android.app.Activity;
import android.content.Context;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.entity.SdkChannelSplash;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.inter.K3Callback;

public class YunPluginManager {
    private static final YunPluginManager INSTANCE = new YunPluginManager();

    public static YunPluginManager getInstance() {
        return INSTANCE;
    }

    public void attachBaseContext(Context context) {
    }

    public void initWelcomeActivity(Activity activity, IResponse<SdkChannelSplash> response) {
        if (response != null) {
            response.onResponse(0, "", null);
        }
    }

    public void setSdkCallBack(K3Callback callback) {
    }

    public void invokeWeiClientLogin(Activity activity, K3Callback callback) {
    }

    public void invokeWeiClientReLogin(Activity activity) {
    }

    public void invokeWeiClientCheckUserInfo(Activity activity, KKKGameUserInfo userInfo) {
    }

    public void invokeWeiClientCharge(Activity activity, KKKGameChargeInfo chargeInfo) {
    }

    public void invokeWeiClientSendRoleInfo(Activity activity, KKKGameRoleData roleData, String action) {
    }

    public void invokeWeiClientOpenGmPage(Context context) {
    }

    public boolean invokeWeiClientCheckBindPhoneState() {
        return false;
    }

    public void invokeWeiClientShowExitDialog(Activity activity) {
    }

    public String invokeWeiClientGetPackageId() {
        return "";
    }

    public int invokeWeiClientGetDeployId() {
        return 0;
    }

    public void invokeWeiClientOpenAgreementTip(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
