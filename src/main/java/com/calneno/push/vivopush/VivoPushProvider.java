/*
 * Adapts vivo's PushClient to the PushProvider interface. Support is judged only by the app id and
 * key in manifest meta-data. Init initializes the client and turns push on. When the listener
 * reports state 0, init hands a non-empty registration id to MixPush one second later. Registering
 * re-runs init, while unregistering and pausing both turn push off. Resume, setRegId and
 * accept-time calls do nothing.
 */
package com.calneno.push.vivopush;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;
import com.calneno.push.utils.Utils;

public class VivoPushProvider implements PushProvider {
    /**
     * The config argument is not read; support needs a non-null context and both meta-data values
     * to be non-empty.
     */
    public static boolean isSupportPush(Context context, PushConfig config) {
        return context != null
                && !TextUtils.isEmpty(getAppId(context))
                && !TextUtils.isEmpty(getAppKey(context));
    }

    public static String getAppId(Context context) {
        return Utils.getMetaData(context, "com.vivo.push.app_id");
    }

    public static String getAppKey(Context context) {
        return Utils.getMetaData(context, "com.vivo.push.api_key");
    }

    @Override
    public void init(final Context context, PushConfig config) {
        final PushClient pushClient = PushClient.getInstance(context);
        pushClient.initialize();
        pushClient.turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Only state 0 counts as success; any other value is logged with its code and
                // nothing is reported.
                if (state != 0) {
                    Log.e("vivo", "打开push异常[" + state + "]");
                } else {
                    final String regId = PushClient.getInstance(context).getRegId();
                    Log.e("vivo", "打开push成功");
                    // An empty id sends no register result to MixPush.
                    if (!TextUtils.isEmpty(regId)) {
                        // The no-argument Handler binds to the looper of the thread running this
                        // callback, so that thread must have one; the report runs 1000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MixPush.onReceiveRegisterResult(PushProvider.Type.VIVO, context, regId);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    @Override
    public void registerPush(Context context) {
        // A null config is safe here because init never reads it.
        init(context, null);
    }

    @Override
    public void unregisterPush(Context context) {
        // Unregistering only turns push off; no stored id is cleared.
        pausePush(context);
    }

    @Override
    public void pausePush(Context context) {
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (state != 0) {
                    Log.e("vivo", "关闭push异常[" + state + "]");
                } else {
                    Log.e("vivo", "关闭push成功");
                }
            }
        });
    }

    @Override
    public void resumePush(Context context) {

    }

    @Override
    public void setRegId(String regId) {

    }

    @Override
    public String getRegId(Context context) {
        // The id is read from PushClient on every call, so setRegId has no effect on it.
        return PushClient.getInstance(context).getRegId();
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String timeRanges) {

    }

    @Override
    public String getName() {
        return PushProvider.Type.VIVO.getName();
    }
}
