/*
 * Receives registration and status results from the HeytapPushManager SDK and logs each one
 * through Log.e, which prints only in debug mode. It then passes the same call on to an optional
 * wrapped ICallBackResultService. A registration with code 0 also hands its id to MixPush under
 * PushProvider.Type.OPPO. OppoPushProvider installs this class either as the first callback or as
 * a wrapper around a callback already set, so both listeners see each result.
 */
package com.calneno.push.oppo;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;

/**
 * oppo推送-注册结果回调proxy
 *
 */
public class OppoPushCallback implements ICallBackResultService {
    /**
     * Package-level entry point that OppoPushProvider also calls directly when a registration id
     * is already known. It reports the id without going through onRegister or the proxy.
     */
    static void onReceiveRegisterResult(Context context, String registerId) {
        MixPush.onReceiveRegisterResult(PushProvider.Type.OPPO, context, registerId);
    }

    private final Context context;
    private final ICallBackResultService proxy;

    public OppoPushCallback(Context context, ICallBackResultService proxy) {
        this.context = context;
        this.proxy = proxy;
    }

    @Override
    public void onRegister(int code, String registerId) {
        // Only code 0 reaches MixPush; other codes are logged and still forwarded below.
        if (code == 0) {
            Log.e(OppoPushProvider.TAG, "注册成功 registerId:" + registerId);
            onReceiveRegisterResult(context, registerId);
        } else {
            Log.e(OppoPushProvider.TAG, "注册失败code=" + code + ",msg=" + registerId);
        }
        // Forwarding happens after the success or failure branch, so the wrapped callback sees
        // failed registrations as well.
        if (proxy != null) {
            proxy.onRegister(code, registerId);
        }
    }

    @Override
    public void onUnRegister(int code) {
        if (code == 0) {
            Log.e(OppoPushProvider.TAG, "注销成功 code=" + code);
        } else {
            Log.e(OppoPushProvider.TAG, "注销失败 code=" + code);
        }
        if (proxy != null) {
            proxy.onUnRegister(code);
        }
    }

    @Override
    public void onSetPushTime(int code, String result) {
        Log.e(OppoPushProvider.TAG, "SetPushTime code=" + code + ",result:" + result);
        if (proxy != null) {
            proxy.onSetPushTime(code, result);
        }
    }

    @Override
    public void onGetPushStatus(int code, int status) {
        if (code == 0 && status == 0) {
            Log.e(OppoPushProvider.TAG, "Push状态正常 code=" + code + ",status=" + status);
        } else {
            Log.e(OppoPushProvider.TAG, "Push状态错误 code=" + code + ",status=" + status);
        }
        if (proxy != null) {
            proxy.onGetPushStatus(code, status);
        }
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        if (code == 0 && status == 0) {
            Log.e(OppoPushProvider.TAG, "通知状态正常 code=" + code + ",status=" + status);
        } else {
            Log.e(OppoPushProvider.TAG, "通知状态错误 code=" + code + ",status=" + status);
        }
        if (proxy != null) {
            proxy.onGetNotificationStatus(code, status);
        }
    }

    /**
     * Errors are only logged here; the proxy is not called.
     */
    @Override
    public void onError(int code, String msg) {
        Log.e(OppoPushProvider.TAG, "onError code=" + code + ",msg=" + msg);
    }
}
