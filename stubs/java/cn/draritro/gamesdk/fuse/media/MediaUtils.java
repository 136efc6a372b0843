// Stand-in for cn.draritro.gamesdk.fuse.media.MediaUtils of the media SDK layer (README,
// "Stand-ins"). Only what FuseSdkImpl calls: no media plugin is present, so the id is 0.
package cn.draritro.gamesdk.fuse.media;

import android.content.Context;

public class MediaUtils {
    public static int getPluginId(Context context) {
        return 0;
    }
}
