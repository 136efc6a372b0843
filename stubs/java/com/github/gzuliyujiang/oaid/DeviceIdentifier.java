// Stand-in for com.github.gzuliyujiang.oaid.DeviceIdentifier of the OAID library
// (com.github.gzuliyujiang:oaid, not served by any registry here). Only what FuseSdkImpl calls; it
// registers nothing.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public class DeviceIdentifier {
    public static void register(Application application) {
    }
}
