package cn.draritro.apm.jarvis.log;

import android.util.Log;

/**
 * Log of the apm layer. Debug lines print only after init(true); errors always print. The caller,
 * when given, prefixes the line with its class name.
 */
public class JLog {

    private static boolean debug = false;

    public static void init(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(Object caller, String tag, String msg) {
        d(tag, name(caller) + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Object caller, String tag, String msg) {
        e(tag, name(caller) + msg);
    }

    private static String name(Object caller) {
        return caller == null ? "" : "[" + caller.getClass().getSimpleName() + "] ";
    }
}
