// Stand-in for com.bun.miitmdid.core.JLibrary of the MSA device-id SDK (miit_mdid AAR, not served
// by any registry). Only what K3JLibraryHandler calls; it loads nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
