// Stand-in for the Meizu push SDK (not served): keeps the registration the app asks for.
// deliverRegisterStatus and deliverNotificationClicked (for a test or run) play the Flyme push
// service: they broadcast to the app's MzPushMessageReceiver as the service would.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static String sPushId;
    private static String sAppId;
    private static String sAppKey;
    private static boolean sPushOn = true;

    public static void register(Context context, String appId, String appKey) {
        // Only keeps the ids. Unlike the Meizu SDK, this stub starts no registration, so pushId
        // stays null until deliverRegisterStatus.
        sAppId = appId;
        sAppKey = appKey;
    }

    public static void unRegister(Context context, String appId, String appKey) {
        sPushId = null;
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, boolean on) {
        sPushOn = on;
    }

    public static String getPushId(Context context) {
        return sPushId;
    }

    /**
     * The answer comes to the receiver's onPushStatus; the stand-in sends none.
     */
    public static void checkPush(Context context, String appId, String appKey, String pushId) {
    }

    /**
     * Stand-in hook: the push service registered this app (code "200") under pushId.
     */
    public static void deliverRegisterStatus(Context context, String pushId) {
        sPushId = pushId;
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, pushId);
        context.sendBroadcast(intent);
    }

    /**
     * Stand-in hook: the user tapped a Meizu notification carrying selfDefineContent.
     */
    public static void deliverNotificationClicked(Context context, String title, String content, String selfDefineContent) {
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_METHOD, MzPushMessageReceiver.METHOD_NOTIFICATION_CLICKED);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("selfDefineContent", selfDefineContent);
        context.sendBroadcast(intent);
    }
}
