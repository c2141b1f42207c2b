/*
 * Connects the HeytapPushManager SDK to the PushProvider interface. It checks support, initializes
 * the SDK once per process, registers with an app key and secret read from string resources, and
 * delegates the other calls to the SDK. Registration first wraps any SDK callback already
 * installed. Otherwise, if the JPush OPushCallback class loads, it waits two seconds and then
 * either wraps a callback or registers with an instance of that class as proxy.
 */
package com.calneno.push.oppo;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;
import com.calneno.push.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class OppoPushProvider implements PushProvider {
    static final String TAG = "OppoPushProvider";

    /**
     * -1 means the SDK is not yet initialized, 0 means initialized, and 1 means init has also
     * started registration. It is static, so every instance and isSupportPush share it, and
     * whichever runs first calls HeytapPushManager.init.
     */
    private static int initFlag = -1;
    private PushConfig mConfig;
    private Context mContext;
    private List<Integer> mWeekDays;

    public static boolean isSupportPush(Context context, PushConfig config) {
        // Both values come from string resources via Utils.getString, so a missing key or secret
        // returns false before the SDK is touched.
        if (context == null || TextUtils.isEmpty(getAppKey(context))
                || TextUtils.isEmpty(getAppSecret(context))) {
            return false;
        }
        if (initFlag == -1) {
            HeytapPushManager.init(context, MixPush.isDebug());
            initFlag = 0;
        }
        return HeytapPushManager.isSupportPush(context);
    }

    public static String getAppSecret(Context context) {
        return Utils.getString(context, "com.heytap.msp.push.app_secret");
    }

    public static String getAppKey(Context context) {
        return Utils.getString(context, "com.heytap.msp.push.app_key");
    }

    @Override
    public void init(Context context, PushConfig config) {
        this.mContext = context;
        this.mConfig = config;
        // Days 0 to 6 make setAcceptTime apply the same window every day; this list is set only
        // here, so init must run before setAcceptTime.
        mWeekDays = Arrays.asList(0, 1, 2, 3, 4, 5, 6);
        if (initFlag == -1) {
            HeytapPushManager.init(context, MixPush.isDebug());
            initFlag = 0;
        }
        registerPush(context);
        initFlag = 1;
    }

    @Override
    public void setRegId(String regId) {

    }

    @Override
    public void registerPush(final Context context) {
        // If the SDK already holds a callback, it has now been wrapped and any known id reported,
        // so no second registration is made.
        if (checkPushCallback(context, null)) {
            return;
        }
        try {
            ClassLoader loader = context.getClassLoader();
            if (loader != null) {
                final Class<?> cls = loader.loadClass("cn.jpush.android.service.OPushCallback");
                if(cls != null) {
                    // new Handler() binds to the calling thread's Looper; on a thread without one
                    // it throws, and the catch falls through to the direct registration. After
                    // 2000 ms the check runs again with the class, and either wraps a callback set
                    // in the meantime or registers with an instance of the class.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPushCallback(context, cls);
                        }
                    }, 2000);
                    return;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        try {
            HeytapPushManager.register(context, getAppKey(context), getAppSecret(context), new OppoPushCallback(context, null));
        } catch (Exception e) {
            Log.e(TAG, "registerPush error");
        }
    }

    @Override
    public void unregisterPush(Context context) {
        HeytapPushManager.unRegister();
    }

    @Override
    public void pausePush(Context context) {
        HeytapPushManager.pausePush();
    }

    @Override
    public void resumePush(Context context) {
        HeytapPushManager.resumePush();
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String cn) {
        HeytapPushManager.setPushTime(mWeekDays, startHour, startMinute, endHour, endMinute);
    }

    @Override
    public String getRegId(Context context) {
        return HeytapPushManager.getRegisterID();
    }

    @Override
    public String getName() {
        return Type.OPPO.getName();
    }

    /**
     * 检测oppo pushCallback
     *
     * @param context
     * @param clazz OPushCallback
     */
    private boolean checkPushCallback(Context context, Class<?> clazz) {
        try {
            boolean isJPushEnable = clazz != null;
            ICallBackResultService callback = HeytapPushManager.getPushCallback();
            if (callback != null) {
                // A foreign callback is wrapped so its results still reach it after
                // OppoPushCallback has logged them and reported ids to MixPush.
                if (!(callback instanceof OppoPushCallback)) {
                    callback = new OppoPushCallback(context, callback);
                    HeytapPushManager.setPushCallback(callback);
                }
                String regId = getRegId(context);
                if (!TextUtils.isEmpty(regId)) {
                    // On the JPush path the id goes straight to MixPush, skipping the wrapped
                    // callback's onRegister; otherwise onRegister(0, regId) logs, reports and
                    // forwards it.
                    if (isJPushEnable) {
                        OppoPushCallback.onReceiveRegisterResult(context, regId);
                    } else {
                        callback.onRegister(0, regId);
                    }
                }
                return true;
            }
            if (isJPushEnable) {//存在jpush的OPushCallback
                ICallBackResultService proxy = null;
                try {
                    Object obj = clazz.newInstance();
                    if (obj instanceof ICallBackResultService) {
                        proxy = (ICallBackResultService) obj;
                    }
                } catch (Exception e) {
                    //ignore
                }
                HeytapPushManager.register(context, getAppKey(context), getAppSecret(context), new OppoPushCallback(context, proxy));
            }
        } catch (Exception e) {
            Log.e(TAG, "registerPush error", e);
        }
        // false also follows a registration made on the JPush path or a caught exception; only the
        // first call in registerPush reads this result.
        return false;
    }
}
