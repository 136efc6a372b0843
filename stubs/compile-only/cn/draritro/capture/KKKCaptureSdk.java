// Compile-time stand-in for cn.draritro.capture.KKKCaptureSdk, the compliance capture SDK (README,
// "Stand-ins"). Only what FuseSdkImpl calls. It must be absent at run time: FuseSdkImpl probes
// for the class by reflection and touches it only when found.
package cn.draritro.capture;

import android.app.Activity;
import android.app.Application;

public class KKKCaptureSdk {
    private static final KKKCaptureSdk INSTANCE = new KKKCaptureSdk();

    public static KKKCaptureSdk getInstance() {
        return INSTANCE;
    }

    public void initProxy(Application app) {
    }

    public void initUploader(Activity activity) {
    }
}
