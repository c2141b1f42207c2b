// Stand-in for the JPush SDK (not served): the receiver base the app subclasses. JPush reaches
// it with the broadcast cn.jpush.android.intent.RECEIVE_MESSAGE; deliverNotificationOpened (for a
// test or run) sends that broadcast for a tapped notification.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static final String EXTRA_EVENT = "event";
    private static final String EVENT_NOTIFICATION_OPENED = "notification_opened";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the notification-opened event is dispatched here, so this stub never calls the
        // other hooks. The JPush SDK's receiver also delivers messages, registrations and the
        // other events to them.
        if (EVENT_NOTIFICATION_OPENED.equals(intent.getStringExtra(EXTRA_EVENT))) {
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = intent.getStringExtra("title");
            message.notificationContent = intent.getStringExtra("content");
            message.notificationExtras = intent.getStringExtra("extras");
            onNotifyMessageOpened(context, message);
        }
    }

    /**
     * Stand-in hook: the user tapped a JPush notification.
     */
    public static void deliverNotificationOpened(Context context, NotificationMessage message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_EVENT, EVENT_NOTIFICATION_OPENED);
        intent.putExtra("title", message.notificationTitle);
        intent.putExtra("content", message.notificationContent);
        intent.putExtra("extras", message.notificationExtras);
        context.sendBroadcast(intent);
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
