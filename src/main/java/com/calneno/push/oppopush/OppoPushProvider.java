/*
 * Maps HeytapPushManager onto the PushProvider contract, with the app key and secret fetched
 * through Utils.getString. The static initFlag is shared by all instances. Whichever of
 * isSupportPush and init runs first calls HeytapPushManager.init, and later calls skip it.
 * Registration results come back asynchronously to mPushCallback, which forwards a successful
 * register id to MixPush using mContext. Only init sets mContext, so a result reported before init
 * carries a null context.
 */
package com.calneno.push.oppopush;

import android.content.Context;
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

/**
 * OPPO推送
 */
public class OppoPushProvider implements PushProvider {

    private static final String TAG = "OppoPushProvider";
    /**
     * -1 means HeytapPushManager.init has not run and 0 means it has. 1 is set once init has also
     * called registerPush. Only the -1 check is ever read.
     */
    private static int initFlag = -1;
    private PushConfig mConfig;
    private Context mContext;
    private List<Integer> mWeekDays;

    /**
     * With missing credentials this returns false without touching the SDK. Otherwise it
     * initialises the SDK if needed and returns HeytapPushManager.isSupportPush().
     */
    public static boolean isSupportPush(Context context,PushConfig config) {
        if (context != null && !TextUtils.isEmpty(getAppKey(context)) && !TextUtils.isEmpty(getAppSecret(context))) {
            if(initFlag==-1){
                HeytapPushManager.init(context, MixPush.isDebug());
                initFlag = 0;
            }
            return HeytapPushManager.isSupportPush();
        } else {
            return false;
        }
    }

    public static String getAppSecret(Context context) {
        return Utils.getString(context, "com.heytap.msp.push.app_secret");
    }

    public static String getAppKey(Context context) {
        return Utils.getString(context, "com.heytap.msp.push.app_key");
    }

    @Override
    public void setRegId(String regId) {
    }

    @Override
    public String getName() {
        return Type.OPPO.getName();
    }

    @Override
    public void init(Context context, PushConfig config) {
        mContext = context;
        mConfig = config;
        // The weekday list is built first because setAcceptTime reads it. Until init runs,
        // mWeekDays is null.
        initAcceptTime();
        if(initFlag==-1){
            HeytapPushManager.init(context, MixPush.isDebug());
            initFlag = 0;
        }
        registerPush(context);
        // This is set after registerPush returns, even when register threw, because that exception
        // is caught and logged inside registerPush.
        initFlag = 1;
    }
    @Override
    public void registerPush(Context context) {
        // Any exception from register ends in a single log line, so callers cannot tell a failed
        // call from a pending one.
        try {
            HeytapPushManager.register(context, getAppKey(context), getAppSecret(context), mPushCallback);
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


    /**
     * 推送时间设置使用一周中的所有天
     */
    private void initAcceptTime() {
        // Arrays.asList returns a fixed-size list, so it cannot be added to or removed from later.
        mWeekDays = Arrays.asList(0, 1, 2, 3, 4, 5, 6);
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String weekdays) {
        // The weekdays argument is ignored, and the five ints are handed to the SDK as they are,
        // with no range check.
        HeytapPushManager.setPushTime(mWeekDays, startHour, startMinute, endHour, endMinute);
    }

    /**
     * 获取注册到Push的唯一标识
     *
     * @param context
     */
    @Override
    public String getRegId(Context context) {
        return HeytapPushManager.getRegisterID();
    }

    private ICallBackResultService mPushCallback = new ICallBackResultService() {
        @Override
        public void onRegister(int code, String message) {
            // On code 0 the message string carries the register id and is forwarded with mContext.
            // Any other code is only logged.
            if (code == 0) {
                Log.e(TAG, "注册成功 registerId:" + message);
                MixPush.onReceiveRegisterResult(Type.OPPO, mContext, message);
            } else {
                Log.e(TAG, "注册失败code=" + code + ",msg=" + message);
            }
        }

        @Override
        public void onUnRegister(int code) {
            if (code == 0) {
                Log.e(TAG, "注销成功 code=" + code);
            } else {
                Log.e(TAG, "注销失败 code=" + code);
            }

        }

        @Override
        public void onGetPushStatus(int code, int status) {
            // Only code 0 together with status 0 counts as normal. This callback and the
            // notification status callback both only log.
            if (code == 0 && status == 0) {
                Log.e(TAG, "Push状态正常 code=" + code + ",status=" + status);
            } else {
                Log.e(TAG, "Push状态错误 code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0) {
                Log.e(TAG, "通知状态正常 code=" + code + ",status=" + status);
            } else {
                Log.e(TAG, "通知状态错误 code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onSetPushTime(int code, String result) {
            Log.e(TAG, "SetPushTime code=" + code + ",result:" + result);
        }
    };
}
