package com.calneno.push;

import android.content.Context;

import com.calneno.push.huawei.HmsPushProvider;
import com.calneno.push.jiguang.JPushProvider;
import com.calneno.push.meizu.MZPushProvider;
import com.calneno.push.mipush.MiPushProvider;
import com.calneno.push.oppo.OppoPushProvider;
import com.calneno.push.upush.UMPushProvider;
import com.calneno.push.utils.Log;
import com.calneno.push.utils.RomUtils;
import com.calneno.push.vivopush.VivoPushProvider;

/**
 * Entry point of the push library: picks one vendor channel for this phone, starts it, and hands
 * everything the vendors report (register result, messages, notification arrival and clicks) to
 * the app's callback.
 */
public class MixPush {

    private static final String TAG = "MixPush";

    /**
     * Volatile because the static forwarders read these without the init lock.
     */
    private static volatile boolean sDebug = false;
    private static volatile OnMessageArrivedCallback sCallback;
    private static volatile PushProvider sPushProvider;
    private static volatile PushProvider.Type sPushType;

    private MixPush() {
    }

    /**
     * What the app gets from the vendors. onUpdateNotificationBuilder may return null to keep the
     * vendor's own look.
     */
    public interface OnMessageArrivedCallback {
        PushNotification onUpdateNotificationBuilder(PushProvider.Type type);

        void onInitFinished(PushProvider.Type type, Context context);

        void onReceiveRegisterResult(PushProvider.Type type, Context context, String regId);

        void onMessageArrived(PushProvider.Type type, Context context, String message);

        void onNotificationMessageArrived(PushProvider.Type type, Context context, String message);

        void onNotificationMessageClicked(PushProvider.Type type, Context context, String message);
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Null stops all forwarding to the app.
     */
    public static void setMessageArrivedCallback(OnMessageArrivedCallback callback) {
        sCallback = callback;
    }

    /**
     * Chooses the provider (see choosePushType), initialises it, then reports onInitFinished.
     */
    public static synchronized void init(Context context, PushConfig config) {
        PushProvider.Type type = choosePushType(context, config);
        PushProvider provider = createProvider(type);
        // Published before provider.init, so a register result reported from inside init already
        // finds the provider and its type.
        sPushType = type;
        sPushProvider = provider;
        Log.d(TAG, "init with " + type.getName());
        provider.init(context, config);
        // Not replayed: a callback set after init never gets onInitFinished.
        OnMessageArrivedCallback callback = sCallback;
        if (callback != null) {
            callback.onInitFinished(type, context);
        }
    }

    /**
     * The phone's own vendor channel when the ROM is that vendor's and the app carries its keys;
     * otherwise JPush if the config allows it, else Umeng.
     */
    private static PushProvider.Type choosePushType(Context context, PushConfig config) {
        // First match wins, so this order sets the priority when ROM checks match more than one
        // vendor. A vendor is used only if its isSupportPush check passes.
        if ((RomUtils.isHuawei() || RomUtils.isEMUI()) && HmsPushProvider.isSupportPush(context, config)) {
            return PushProvider.Type.HUAWEI;
        }
        if ((RomUtils.isXiaomi() || RomUtils.isMIUI()) && MiPushProvider.isSupportPush(context, config)) {
            return PushProvider.Type.XIAOMI;
        }
        if ((RomUtils.isMeizu() || RomUtils.isFlyme()) && MZPushProvider.isSupportPush(context, config)) {
            return PushProvider.Type.MEIZU;
        }
        if (RomUtils.isOppoPhone() && OppoPushProvider.isSupportPush(context, config)) {
            return PushProvider.Type.OPPO;
        }
        if (RomUtils.isVivoPhone() && VivoPushProvider.isSupportPush(context, config)) {
            return PushProvider.Type.VIVO;
        }
        if (config.shouldInitJpush()) {
            return PushProvider.Type.JPUSH;
        }
        // Umeng needs no check, so some channel is always chosen.
        return PushProvider.Type.UMENG;
    }

    private static PushProvider createProvider(PushProvider.Type type) {
        switch (type) {
            case HUAWEI:
                return new HmsPushProvider();
            case XIAOMI:
                return new MiPushProvider();
            case MEIZU:
                return new MZPushProvider();
            case OPPO:
                return new OppoPushProvider();
            case VIVO:
                return new VivoPushProvider();
            case JPUSH:
                return new JPushProvider();
            // UMENG and any other type end up here.
            default:
                return new UMPushProvider();
        }
    }

    /**
     * Null before init.
     */
    public static PushProvider getPushProvider() {
        return sPushProvider;
    }

    /**
     * The current provider's id; null before init.
     */
    public static String getRegId(Context context) {
        // Read once into a local so the null check and the call use the same provider.
        PushProvider provider = sPushProvider;
        return provider != null ? provider.getRegId(context) : null;
    }

    /**
     * Stores the id in the provider that produced it (Huawei keeps no id of its own), then tells
     * the app.
     */
    public static void onReceiveRegisterResult(PushProvider.Type type, Context context, String regId) {
        Log.d(TAG, "onReceiveRegisterResult " + type.getName() + " : " + regId);
        PushProvider provider = sPushProvider;
        // A result from a channel other than the current one is not stored, but it still reaches
        // the app.
        if (provider != null && type == sPushType) {
            provider.setRegId(regId);
        }
        // Read once into a local so a callback cleared in the meantime cannot turn null between
        // the check and the call; every forwarder does the same.
        OnMessageArrivedCallback callback = sCallback;
        if (callback != null) {
            callback.onReceiveRegisterResult(type, context, regId);
        }
    }

    public static void onMessageArrived(PushProvider.Type type, Context context, String message) {
        Log.d(TAG, "onMessageArrived " + type.getName() + " : " + message);
        OnMessageArrivedCallback callback = sCallback;
        if (callback != null) {
            callback.onMessageArrived(type, context, message);
        }
    }

    public static void onNotificationMessageArrived(PushProvider.Type type, Context context, String message) {
        Log.d(TAG, "onNotificationMessageArrived " + type.getName() + " : " + message);
        OnMessageArrivedCallback callback = sCallback;
        if (callback != null) {
            callback.onNotificationMessageArrived(type, context, message);
        }
    }

    public static void onNotificationMessageClicked(PushProvider.Type type, Context context, String message) {
        Log.d(TAG, "onNotificationMessageClicked " + type.getName() + " : " + message);
        OnMessageArrivedCallback callback = sCallback;
        if (callback != null) {
            callback.onNotificationMessageClicked(type, context, message);
        }
    }

    /**
     * The app's notification look for that vendor; null when no callback is set.
     */
    public static PushNotification onUpdateNotificationBuilder(PushProvider.Type type) {
        OnMessageArrivedCallback callback = sCallback;
        return callback != null ? callback.onUpdateNotificationBuilder(type) : null;
    }
}
