/*
 * Receives Huawei push callbacks and reports tokens and message data to MixPush. It then hands
 * each callback to a delegate HmsMessageService, which the constructor loads by reflection from a
 * class in the cn.jpush package, so both MixPush and that handler see the same events. The
 * delegate stays null if the class is absent, cannot be created or is not an HmsMessageService,
 * and every forwarding call checks for null. Token and message callbacks call super, then MixPush,
 * then the delegate; send, error and deletion callbacks go only to the delegate.
 */
package com.calneno.push.huawei;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.RemoteMessage;
import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;

public final class HmsMessageService extends com.huawei.hms.push.HmsMessageService {

    private static final String TAG = "HmsMessageService";
    /**
     * Optional delegate created once in the constructor; while it is null, callbacks reach MixPush
     * only.
     */
    private com.huawei.hms.push.HmsMessageService service;

    public HmsMessageService() {
        try {
            ClassLoader classLoader = getClass().getClassLoader();
            if (classLoader != null) {
                // Any exception from loading or constructing the class is caught below and leaves
                // service null, so the service itself is still created.
                Object targetObject = classLoader.loadClass("cn.jpush.android.service.PluginHuaweiPlatformsService").newInstance();
                service = targetObject instanceof com.huawei.hms.push.HmsMessageService ?
                        (com.huawei.hms.push.HmsMessageService) targetObject : null;
            }
        }catch(Exception e){
            service = null;
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        onReceiveRegisterResult(token);
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
        // Both overloads share one path, so the delegate always receives the one-argument
        // onNewToken and the bundle is not passed on.
        onReceiveRegisterResult(token);
    }

    private void onReceiveRegisterResult(String token) {
        // A null or empty token is logged and dropped, so neither MixPush nor the delegate is
        // told.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "Received token is null or empty!");
            return;
        }

        MixPush.onReceiveRegisterResult(PushProvider.Type.HUAWEI, getApplicationContext(), token);
        if(null != service){
            service.onNewToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        // MixPush gets only the data payload string, while the delegate gets the whole
        // RemoteMessage.
        MixPush.onMessageArrived(PushProvider.Type.HUAWEI, getApplicationContext(), remoteMessage.getData());
        if(null != service){
            service.onMessageReceived(remoteMessage);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        if(null != service){
            service.onMessageSent(msgId);
        }
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        if(null != service){
            service.onSendError(msgId, exception);
        }
    }

    @Override
    public void onDeletedMessages() {
        if(null != service){
            service.onDeletedMessages();
        }
    }
}
