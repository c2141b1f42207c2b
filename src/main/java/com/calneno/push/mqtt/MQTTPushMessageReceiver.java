/*
 * BroadcastReceiver that dispatches on the intent action. The registration action forwards
 * EXTRA_REG_ID to MixPush as the MQTT register result. The receive action forwards EXTRA_MESSAGE
 * as a message arrival. Any other action is ignored.
 */
package com.calneno.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;

public class MQTTPushMessageReceiver extends BroadcastReceiver {
    public static final String ZZC_PUSH_REGISTRATION_ACTION = "com.calneno.push.intent.REGISTRATION";
    public static final String ZZC_PUSH_RECEIVE_ACTION = "com.calneno.push.intent.RECEIVE";
    /**
     * Both permission constants begin with a dot and are not referenced inside this class.
     */
    public static final String SEND_BROADCAST_PERMISSION = ".permission.SEND_PUSH";
    public static final String RECV_BROADCAST_PERMISSION = ".permission.PUSH_RECV";
    public static final String EXTRA_REG_ID = "EXTRA_REG_ID";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // TextUtils.equals tolerates a null action, which matches neither constant, so such
        // intents do nothing.
        if (TextUtils.equals(action, ZZC_PUSH_REGISTRATION_ACTION)) {
            onRegistration(context, intent);
        } else if (TextUtils.equals(action, ZZC_PUSH_RECEIVE_ACTION)) {
            onCustomReceive(context, intent);
        }
    }

    private void onRegistration(Context context, Intent intent) {
        // A missing extra yields null, which is passed on as is; there is no empty check like
        // JPush's.
        String regId = intent.getStringExtra(EXTRA_REG_ID);
        MixPush.onReceiveRegisterResult(PushProvider.Type.MQTT, context, regId);
    }

    private void onCustomReceive(Context context, Intent intent) {
        String extras = intent.getStringExtra(EXTRA_MESSAGE);
        // The extra string is forwarded raw, without the title and text merging used for JPush.
        MixPush.onMessageArrived(PushProvider.Type.MQTT , context , extras);
    }
}
