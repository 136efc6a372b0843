// Stand-in for cn.draritro.gamesdk.fuse.media.plugins.LebianYunPlugin, the cloud-client (Lebian)
// plugin (README, "Stand-ins"). Only what PrivacyManager calls; there is no cloud client, so
// it does nothing.
package cn.draritro.gamesdk.fuse.media.plugins;

import android.app.Application;

public class LebianYunPlugin {
    public static void setPrivacyChecked(Application app) {
    }
}
