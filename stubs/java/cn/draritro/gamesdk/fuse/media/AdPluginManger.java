// Stand-in for cn.draritro.gamesdk.fuse.media.AdPluginManger (so spelled) of the ad plugin layer
// (README, "Stand-ins"). Only what FuseSdkImpl calls: there is no ad plugin, so no video ad
// is available and a play request is answered with "no ad".
package cn.draritro.gamesdk.fuse.media;

import android.app.Activity;
import android.app.Application;

import cn.draritro.gamesdk.base.inter.KKKAdCallback;

public class AdPluginManger {
    private static final AdPluginManger INSTANCE = new AdPluginManger();

    public static AdPluginManger getInstance() {
        return INSTANCE;
    }

    public void initApplication(Application app) {
    }

    public void initSdk(Activity activity) {
    }

    public boolean playFuseVideoAdEnable() {
        return false;
    }

    public void playFuseVideoAd(Activity activity, KKKAdCallback callback) {
        callback.onAdResult(-1, "no ad");
    }
}
