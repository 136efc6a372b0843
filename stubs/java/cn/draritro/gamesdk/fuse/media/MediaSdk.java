// Stand-in for cn.draritro.gamesdk.fuse.media.MediaSdk, the media (ad attribution) SDK layer that
// this source does not hold (README, "Stand-ins"). Only what FuseSdkImpl, FuseInitManager
// and FuseLoginHelper call; there is no media SDK, so every call does nothing.
package cn.draritro.gamesdk.fuse.media;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class MediaSdk {
    private static final MediaSdk INSTANCE = new MediaSdk();

    public static MediaSdk getInstance() {
        return INSTANCE;
    }

    public void initApplication(Application app) {
    }

    public void onActive(Activity activity) {
    }

    public void checkCacheOrderStatus(Context context) {
    }

    public void setReportEvents(String reportEvents) {
    }

    public void onRegister(Activity activity) {
    }

    public void onUserLogin(Activity activity, String cpUserId) {
    }

    public void onUserLogout(Activity activity) {
    }

    public void onRoleLogin(Activity activity, String roleId, String roleLevel) {
    }

    public void onRoleCreate(Activity activity, String roleId, String roleLevel) {
    }

    public void onRoleUpgrade(Activity activity, String roleId, String roleLevel) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
