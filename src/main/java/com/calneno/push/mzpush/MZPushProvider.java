/*
 * Drives the static PushManager of the push SDK for this provider, using an app id and an app key
 * fetched through Utils.getString under two fixed keys. init starts registration only when
 * PushManager has no push id yet; otherwise it reports the existing id straight to MixPush. Pause,
 * resume and check each pass the current push id together with the same credentials. Setting a reg
 * id and setting accept times are empty.
 */
package com.calneno.push.mzpush;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.PushManager;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

public class MZPushProvider implements PushProvider {

    public static final String TAG = "MZPushProvider";
    private PushConfig mConfig;

    /**
     * Support depends only on a non-null context and two non-empty credentials. The config
     * argument is not read, and the SDK itself is not consulted.
     */
    public static boolean isSupportPush(Context context,PushConfig config) {
        return context != null && !TextUtils.isEmpty(getAppId(context))
                && !TextUtils.isEmpty(getAppKey(context));
    }

    public static String getAppId(Context context) {
        return Utils.getString(context, "com.meizu.cloud.pushsdk.appid");
    }

    public static String getAppKey(Context context) {
        return Utils.getString(context, "com.meizu.cloud.pushsdk.appkey");
    }

    @Override
    public String getName() {
        return Type.MEIZU.getName();
    }

    @Override
    public void init(Context context, PushConfig config) {
        mConfig = config;
        // 未注册时注册push服务，否则直接上报已有的pushId
        if(TextUtils.isEmpty(getRegId(context))){
            PushManager.register(context, getAppId(context), getAppKey(context));
            DebugLogger.switchDebug(MixPush.isDebug());
            DebugLogger.d(TAG, "meizu push init...");
        }else {
            MixPush.onReceiveRegisterResult(Type.MEIZU, context, getRegId(context));
        }
    }

    @Override
    public void setRegId(String regId) {
    }

    @Override
    public void registerPush(Context context) {
        // The call is skipped when an id already exists, so repeated calls do not re-register.
        // Unlike init, this method does not report the existing id to MixPush.
        if(TextUtils.isEmpty(getRegId(context))) {
            DebugLogger.d(TAG, "meizu push register...");
            PushManager.register(context, getAppId(context), getAppKey(context));
        }
    }

    @Override
    public void unregisterPush(Context context) {
        DebugLogger.d(TAG, "meizu push unregister...");
        PushManager.unRegister(context, getAppId(context), getAppKey(context));
    }

    @Override
    public void pausePush(Context context) {
        DebugLogger.d(TAG, "meizu push pause...");
        // The last argument is the switch state. false here turns push off, and true in resumePush
        // turns it back on, both keyed by the current push id.
        PushManager.switchPush(context, getAppId(context), getAppKey(context), PushManager.getPushId(context), false);
    }

    @Override
    public void resumePush(Context context) {
        DebugLogger.d(TAG, "meizu push resume...");
        PushManager.switchPush(context, getAppId(context), getAppKey(context), PushManager.getPushId(context), true);
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String weekdays) {
    }

    @Override
    public String getRegId(Context context) {
        return PushManager.getPushId(context);
    }

    public void checkPush(Context context) {
        PushManager.checkPush(context, getAppId(context), getAppKey(context), PushManager.getPushId(context));
    }
}
