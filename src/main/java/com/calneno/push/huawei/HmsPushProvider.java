/*
 * Huawei implementation of PushProvider. It counts as supported only when the HMS app id meta-data
 * is present. Registration fetches a token through HmsInstanceId on a new thread and reports it to
 * MixPush, and unregistering deletes the token on another thread and then clears the stored id.
 * Pause, resume and accept-time do nothing.
 */
package com.calneno.push.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

public class HmsPushProvider implements PushProvider {
    /**
     * Changes only through setRegId; registerPush reports its token to MixPush without assigning
     * this field.
     */
    private String mToken;

    @Override
    public String getName() {
        return Type.HUAWEI.getName();
    }

    public static boolean isSupportPush(Context context, PushConfig config) {
        // config is not consulted; a null context or a missing app id means unsupported.
        return context != null && !TextUtils.isEmpty(getAppId(context));
    }

    @Override
    public void init(Context context, PushConfig config) {
        registerPush(context);
    }

    public static String getAppId(Context context) {
        return Utils.getMetaData(context, "com.huawei.hms.client.appid");
    }

    @Override
    public void registerPush(final Context context) {
        // The token request runs on a new thread; an exception is printed and an empty token is
        // ignored, so in both cases nothing reaches MixPush.
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(context).getToken(getAppId(context), "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        MixPush.onReceiveRegisterResult(Type.HUAWEI, context, token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void unregisterPush(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HmsInstanceId.getInstance(context).deleteToken(getAppId(context));
                    // Reached only if deleteToken does not throw, so a failed delete keeps the old
                    // id.
                    setRegId(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void pausePush(Context context) {

    }

    @Override
    public void resumePush(Context context) {

    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String days) {

    }

    @Override
    public String getRegId(Context context) {
        return mToken;
    }

    @Override
    public void setRegId(String regId) {
        mToken = regId;
    }
}
