// Stand-in for the OPPO (HeyTap) push SDK (not served): keeps the callback the app registers
// with. deliverRegisterId (for a test or run) plays the push service answering the registration.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.List;

public class HeytapPushManager {
    private static boolean sDebug;
    private static ICallBackResultService sCallback;
    private static String sRegisterId;
    private static boolean sPushOn = true;
    private static List<Integer> sWeekDays;
    private static int[] sPushTime;

    public static void init(Context context, boolean debug) {
        sDebug = debug;
    }

    /**
     * The stand-in has no push service to look for; it always answers true (MixPush only asks on
     * an OPPO phone).
     */
    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static boolean isSupportPush() {
        return true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        // Only keeps the callback; unlike the HeyTap SDK, nothing is registered here, and
        // onRegister comes only from deliverRegisterId.
        sCallback = callback;
    }

    public static void unRegister() {
        sRegisterId = null;
        if (sCallback != null) {
            sCallback.onUnRegister(0);
        }
    }

    public static void pausePush() {
        sPushOn = false;
    }

    public static void resumePush() {
        sPushOn = true;
    }

    public static void setPushTime(List<Integer> weekDays, int startHour, int startMinute, int endHour, int endMinute) {
        sWeekDays = weekDays;
        sPushTime = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public static String getRegisterID() {
        return sRegisterId;
    }

    public static ICallBackResultService getPushCallback() {
        return sCallback;
    }

    public static void setPushCallback(ICallBackResultService callback) {
        sCallback = callback;
    }

    /**
     * Stand-in hook: the push service registered the app under registerId. Returns false when
     * nothing registered.
     */
    public static boolean deliverRegisterId(String registerId) {
        sRegisterId = registerId;
        ICallBackResultService callback = sCallback;
        if (callback == null) {
            return false;
        }
        callback.onRegister(0, registerId);
        return true;
    }
}
