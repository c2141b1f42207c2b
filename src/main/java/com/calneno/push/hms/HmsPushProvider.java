/*
 * Connects Huawei push to the MixPush provider interface. Support depends only on the app id
 * meta-data entry being present. Registering fetches a token on a new thread and reports it to
 * MixPush, and attaches activity lifecycle callbacks once. Unregistering deletes the token on a
 * new thread and then clears the cached id.
 */
package com.calneno.push.hms;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

public class HmsPushProvider implements PushProvider {

    /**
     * Holds the value last passed to setRegId; getRegId returns it as is, null until then.
     */
    private String mToken;
    private HmsActivityLifecycleCallbacks activityLifecycleCallbacks;

    @Override
    public String getName() {
        return Type.HUAWEI.getName();
    }

    public static boolean isSupportPush(Context context, PushConfig config) {
        // The config argument is not consulted; only a non-null context and a non-empty app id
        // decide support.
        return (context != null && !TextUtils.isEmpty(getAppId(context)));
    }

    public static String getAppId(Context context) {
        return Utils.getMetaData(context, "com.huawei.hms.client.appid");
    }

    @Override
    public void init(Context context, PushConfig config) {
        // Init does nothing beyond registering, so it shares the thread and callback behaviour of
        // registerPush.
        registerPush(context);
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String key) {

    }

    @Override
    public void registerPush(Context context) {

        // getToken runs off the calling thread; the method returns before any token arrives, and
        // an empty token or an exception leads to no MixPush call.
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(context)
                            .getToken(getAppId(context), "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        MixPush.onReceiveRegisterResult(Type.HUAWEI, context, token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // The null check keeps repeated registerPush calls on this instance from adding the same
        // callbacks again; if the application context is not an Application, nothing is attached
        // and the next call tries again.
        if (activityLifecycleCallbacks == null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                activityLifecycleCallbacks = new HmsActivityLifecycleCallbacks();
                ((Application) applicationContext).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
        }
    }

    @Override
    public void unregisterPush(Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HmsInstanceId.getInstance(context).deleteToken(getAppId(context));
                    // Cleared only after deleteToken returns without throwing; if it throws, the
                    // old value stays cached.
                    setRegId(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public String getRegId(Context context) {
        return mToken;
    }

    @Override
    public void setRegId(String token) {
        mToken = token;
    }

    @Override
    public void pausePush(Context context) {
    }

    @Override
    public void resumePush(Context context) {

    }
}
