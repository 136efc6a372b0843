// Stand-in for com.github.gzuliyujiang.oaid.DeviceID of the OAID library
// (com.github.gzuliyujiang:oaid, not served by any registry here). Only what FuseSdkImpl calls: no
// device-id provider is present, so the getter is told that no OAID is available.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no OAID provider"));
    }
}
