// Stand-in for the JPush SDK (cn.jpush, not served): only the members the app's push code calls.
// It keeps what it is handed; the registration id is the token JPushUPSManager delivered.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.ups.JPushUPSManager;

import java.util.Set;

public class JPushInterface {
    private static boolean sDebug;
    private static Set<Integer> sPushDays;
    private static int sPushStartHour = 0;
    private static int sPushEndHour = 23;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void stopCrashHandler(Context context) {
    }

    /**
     * days null means every day.
     */
    public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
        sPushDays = days;
        sPushStartHour = startHour;
        sPushEndHour = endHour;
    }

    public static String getRegistrationID(Context context) {
        return JPushUPSManager.getToken();
    }
}
