/*
 * Meizu implementation of PushProvider built on PushManager, which holds the push id itself.
 * Support needs both an app id and an app key, getRegId reads PushManager.getPushId, and setRegId
 * and setAcceptTime do nothing. Registration happens only while no push id exists, and the new id
 * then reaches MixPush through MZPushMessageReceiver.onRegisterStatus. When an id already exists,
 * init reports it directly.
 */
package com.calneno.push.meizu;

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

    public static boolean isSupportPush(Context context, PushConfig config) {
        // Both values must be non-empty, since every PushManager call here passes the two
        // together.
        return context != null && !TextUtils.isEmpty(getAppId(context)) && !TextUtils.isEmpty(getAppKey(context));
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
        this.mConfig = config;
        // Without a push id, init registers and waits for the receiver callback; with one, it
        // reports the id to MixPush at once without registering again.
        if(TextUtils.isEmpty(getRegId(context))) {
            PushManager.register(context, getAppId(context), getAppKey(context));
            // Debug logging is switched only on this branch, after the register call.
            DebugLogger.switchDebug(MixPush.isDebug());
            DebugLogger.d(TAG, "meizu push init...");
        }else {
            MixPush.onReceiveRegisterResult(Type.MEIZU, context, getRegId(context));
        }
    }

    @Override
    public void registerPush(Context context) {
        // Unlike init, an existing push id is neither registered again nor reported here.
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
        // false turns push off, while resumePush passes true; both use the current push id.
        PushManager.switchPush(context, getAppId(context), getAppKey(context),
                PushManager.getPushId(context), false);
    }

    @Override
    public void resumePush(Context context) {
        DebugLogger.d(TAG, "meizu push resume...");
        PushManager.switchPush(context, getAppId(context), getAppKey(context),
                PushManager.getPushId(context), true);
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String days) {

    }

    @Override
    public String getRegId(Context context) {
        return PushManager.getPushId(context);
    }

    @Override
    public void setRegId(String regId) {

    }

    public void checkPush(Context context){
        // Nothing is returned here; the switch status is delivered through the receiver's
        // onPushStatus callback.
        PushManager.checkPush(context, getAppId(context), getAppKey(context), PushManager.getPushId(context));
    }
}
