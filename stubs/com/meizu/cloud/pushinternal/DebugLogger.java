// Stand-in for the Meizu push SDK (com.meizu.cloud, not served): its logger, writing to
// android.util.Log while debugging is switched on.
package com.meizu.cloud.pushinternal;

import android.util.Log;

public class DebugLogger {
    private static boolean sDebug;

    public static void switchDebug(boolean debug) {
        sDebug = debug;
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }
}
