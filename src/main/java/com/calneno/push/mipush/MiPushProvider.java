/*
 * Adapts Xiaomi MiPush to the PushProvider interface. The app ID and key are read through
 * Utils.getString under fixed keys, and isSupportPush requires a non-null context and both values
 * to be non-empty. init registers with MiPushClient and, in debug mode, routes SDK log output to
 * android.util.Log. This class never reports registration results to MixPush. getRegId queries
 * MiPushClient, and setRegId is ignored.
 */
package com.calneno.push.mipush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

public class MiPushProvider implements PushProvider {
    /**
     * Not final, because the debug logger's setTag replaces it; being static, the new tag applies
     * to every instance.
     */
    public static String TAG = "MiPushProvider";
    private PushConfig mConfig ;

    /**
     * The config argument is not consulted. The result depends only on the context and the two
     * stored credentials.
     */
    public static boolean isSupportPush(Context context, PushConfig config) {
        if(context != null && !TextUtils.isEmpty(getAppId(context)) && !TextUtils.isEmpty(getAppKey(context))) {
            return true;
        } else {
            return false;
        }
    }

    public static String getAppId(Context context) {
        return Utils.getString(context, "com.xiaomi.mipush.client.appid");
    }

    public static String getAppKey(Context context) {
        return Utils.getString(context, "com.xiaomi.mipush.client.appkey");
    }

    @Override
    public String getName() {
        return Type.XIAOMI.getName();
    }

    @Override
    public void init(Context context, PushConfig pushConfig) {
        this.mConfig = pushConfig ;
        // Performs the same call as registerPush, so registration happens before the logger is
        // installed.
        MiPushClient.registerPush(context, getAppId(context), getAppKey(context));
        if (MixPush.isDebug()){
            Logger.setLogger(context, new LoggerInterface() {
                @Override
                public void setTag(String tag) {
                    // Overwrites the static TAG, changing the tag used by all later log calls from
                    // this class.
                    TAG = tag;
                }

                @Override
                public void log(String content, Throwable throwable) {
                    Log.d(TAG, content, throwable);
                }

                @Override
                public void log(String content) {
                    Log.d(TAG, content);
                }
            });
        }
    }

    @Override
    public void registerPush(Context context) {
        MiPushClient.registerPush(context, getAppId(context), getAppKey(context));
    }

    @Override
    public void unregisterPush(Context context) {
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void pausePush(Context context) {
        // An empty string is passed as the second argument, in both pause and resume.
        MiPushClient.pausePush(context,"");
    }

    @Override
    public void resumePush(Context context) {
        MiPushClient.resumePush(context,"");
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String days) {
        // Arguments pass through in order: start hour, start minute, end hour, end minute, then days.
        MiPushClient.setAcceptTime(context, startHour, startMinute,endHour,endMinute,days);
    }

    @Override
    public String getRegId(Context context) {
        return MiPushClient.getRegId(context);
    }

    @Override
    public void setRegId(String regId) {
    }
}
