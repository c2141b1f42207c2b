/*
 * JPush implementation of PushProvider that works through JPushUPSManager. init saves the context
 * and config and then registers, fetching a token with the app key read by JCoreHelper; the
 * callback reports any non-empty token to MixPush. Unregister, pause and resume only log the
 * callback result. The registration id is read from JPushInterface each time, so setRegId has
 * nothing to store.
 */
package com.calneno.push.jiguang;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;
import cn.jpush.android.ups.UPSTurnCallBack;
import cn.jpush.android.ups.UPSUnRegisterCallBack;

import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;

public class JPushProvider implements PushProvider {

    public static final String TAG = "JPushProvider";
    private PushConfig mConfig;
    /**
     * Set only by init; the registration callback reports with this context, not the argument
     * passed to registerPush.
     */
    private Context mContext;

    @Override
    public String getName() {
        return Type.JPUSH.getName();
    }

    @Override
    public void init(Context context, PushConfig config) {
        this.mContext = context;
        this.mConfig = config;
        registerPush(context);
    }

    @Override
    public void registerPush(final Context context) {
        // 按 MixPush 的调试开关设置日志
        JPushInterface.setDebugMode(MixPush.isDebug());
        // 停止 JPush 的崩溃处理
        JPushInterface.stopCrashHandler(context);
        // The token comes back later in onResult rather than as a return value.
        JPushUPSManager.registerToken(context, JCoreHelper.getAppKey(context), null, null, new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult result) {
                /*（1）注册成功：返回 token；
                （2）注册失败：返回错误码以及错误信息。
                */
                String token = result.getToken();
                // A failed registration carries no token, so nothing is reported and the error
                // code is not examined.
                if (!TextUtils.isEmpty(token)) {
                    MixPush.onReceiveRegisterResult(Type.JPUSH, mContext, token);
                }
            }
        });
    }

    @Override
    public void unregisterPush(final Context context) {
        /*
         * 取消 token，回调中返回结果。
         */
        JPushUPSManager.unRegisterToken(context, new UPSUnRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                // Only logged; unregister, pause and resume change no MixPush state.
                Log.d(TAG, "unregisterPush: " + tokenResult.toString());
            }
        });
    }

    @Override
    public void pausePush(Context context) {
        /*
         * 关闭推送，回调中返回结果。
         */
        JPushUPSManager.turnOffPush(context, new UPSTurnCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                Log.d(TAG, "pausePush: " + tokenResult.toString());
            }
        });
    }

    @Override
    public void resumePush(Context context) {
        JPushUPSManager.turnOnPush(context, new UPSTurnCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                Log.d(TAG, "resumePush: " + tokenResult.toString());
            }
        });
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String days) {
        /*
         * 一天内允许推送的开始以及结束时间，日期不设置，只取小时数字
         */
        JPushInterface.setPushTime(context, null, startHour, endHour);
    }

    @Override
    public String getRegId(Context context) {
        // Read from JPushInterface each time rather than from a field.
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    public void setRegId(String regId) {

    }
}
