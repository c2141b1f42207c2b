// Stand-in for the Xiaomi push SDK (not served): keeps what the app hands it. The real SDK
// reports the registration to a PushMessageReceiver subclass, which this app has none of;
// deliverRegId (for a test or run) only sets the id getRegId returns.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String sRegId;
    private static String sAppId;
    private static String sAppKey;
    private static boolean sPaused;
    private static int[] sAcceptTime;

    public static void registerPush(Context context, String appId, String appKey) {
        // Unlike the Xiaomi SDK, this stub registers nothing, so getRegId stays null until
        // deliverRegId.
        sAppId = appId;
        sAppKey = appKey;
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }

    public static void pausePush(Context context, String category) {
        sPaused = true;
    }

    public static void resumePush(Context context, String category) {
        sPaused = false;
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        sAcceptTime = new int[]{startHour, startMin, endHour, endMin};
    }

    public static String getRegId(Context context) {
        return sRegId;
    }

    /**
     * Stand-in hook: the push service registered the app under regId.
     */
    public static void deliverRegId(String regId) {
        sRegId = regId;
    }
}
