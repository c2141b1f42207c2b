/*
 * Adapts JPush to the PushProvider interface. init stores the context and config and registers at
 * once. Registration goes through JPushUPSManager using the app key from JCoreHelper, and a
 * non-empty token is reported to MixPush with the context saved in init. Unregister, pause and
 * resume also go through the UPS manager but only log their results. getRegId asks JPushInterface,
 * and setRegId does nothing.
 */
package com.calneno.push.jpush;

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
    public   static  final  String TAG = "JPushProvider";
    private Context mContext;
    private PushConfig mConfig;
    @Override
    public String getName() {
        return Type.JPUSH.getName();
    }

    @Override
    public void init(Context context, PushConfig pushConfig) {
        this.mContext = context ;
        this.mConfig = pushConfig ;
        registerPush(context);
    }

    @Override
    public void registerPush(Context context) {
        JPushInterface.setDebugMode(MixPush.isDebug()); 	// 日志开关跟随 MixPush 的调试模式
        JPushInterface.stopCrashHandler(context);
        // The callback runs later and reports with mContext, which only init sets, so init is
        // expected to run before registerPush is called on its own.
        JPushUPSManager.registerToken(context,JCoreHelper.getAppKey(context), null, null, new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult result) {
                String regId = result.getToken() ;

                // Null or empty tokens are dropped silently, so MixPush is never told about a
                // failed registration.
                if (!TextUtils.isEmpty(regId)){
                    MixPush.onReceiveRegisterResult(Type.JPUSH , mContext , regId);
                }
            }
        });
    }

    @Override
    public void unregisterPush(Context context) {
        JPushUPSManager.unRegisterToken(context, new UPSUnRegisterCallBack() {
            @Override
            public void onResult(TokenResult result) {
                Log.d(TAG , "unregisterPush: "+ result.toString());
            }
        });
    }

    /**
     * turnOffPush's result is only logged, and no success or failure reaches MixPush; resumePush
     * behaves the same.
     */
    @Override
    public void pausePush(Context context) {
        JPushUPSManager.turnOffPush(context, new UPSTurnCallBack() {
            @Override
            public void onResult(TokenResult result) {
                Log.d(TAG , "pausePush: "+ result.toString());
            }
        });
    }

    @Override
    public void resumePush(Context context) {
        JPushUPSManager.turnOnPush(context, new UPSTurnCallBack() {
            @Override
            public void onResult(TokenResult result) {
                Log.d(TAG , "resumePush: "+ result.toString());
            }
        });
    }

    /**
     * The days argument is unused as well, and null is passed for the day set.
     */
    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String days) {
        //JPush 只能设置开始小时和结束小时，分钟参数被忽略。
        JPushInterface.setPushTime(context ,null , startHour , endHour);
    }

    @Override
    public String getRegId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    /**
     * Left empty because getRegId always reads the ID from JPushInterface rather than a stored
     * field.
     */
    @Override
    public void setRegId(String regId) {

    }
}
