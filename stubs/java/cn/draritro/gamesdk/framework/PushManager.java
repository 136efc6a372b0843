// Stand-in for the SDK's push service (its push client is not part of this source). Only what
// KKKGameSdk calls: initPush with the Application (initPushApp) and with the Activity; it keeps the
// last context it was given and logs the call, and connects to nothing.
package cn.draritro.gamesdk.framework;

import android.content.Context;

import cn.draritro.component.tools.log.K3Logger;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** the context of the last initPush */
    public Context pushContext;

    public void initPush(Context context) {
        pushContext = context;
        K3Logger.d("PushManager initPush " + context.getClass().getName());
    }
}
