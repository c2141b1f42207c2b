// Stand-in for the vivo push SDK (not served): the receiver base the app subclasses; it turns
// the push service's com.vivo.pushclient.action.RECEIVE broadcast into onNotificationMessageClicked.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            UPSNotificationMessage message = new UPSNotificationMessage();
            message.setTitle(intent.getStringExtra(EXTRA_TITLE));
            message.setContent(intent.getStringExtra(EXTRA_CONTENT));
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
