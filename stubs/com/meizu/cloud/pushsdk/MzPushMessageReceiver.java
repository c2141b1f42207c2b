// Stand-in for the Meizu push SDK (not served): the receiver base the app subclasses. It turns
// the push service's broadcasts into the callbacks below. Both the newer callbacks (MzPushMessage)
// and the older four-String ones exist; the newer ones fall back to the older, as in the SDK.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    static final String EXTRA_PUSH_ID = "pushId";
    static final String EXTRA_METHOD = "method";
    static final String METHOD_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only register-feedback broadcasts and notification-click broadcasts reach a callback in
        // this stub, and every other broadcast is dropped, while the Meizu SDK also dispatches
        // messages, arrivals, unregistering and switch, tag and alias results to the callbacks
        // below.
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            // In this stub the code is always the fixed "200", whereas the Meizu SDK passes on the
            // status code the push service reports.
            onRegisterStatus(context, new RegisterStatus("200", intent.getStringExtra(EXTRA_PUSH_ID)));
        } else if (ACTION_MESSAGE.equals(action)
                && METHOD_NOTIFICATION_CLICKED.equals(intent.getStringExtra(EXTRA_METHOD))) {
            onNotificationClicked(context, new MzPushMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("selfDefineContent")));
        }
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onUnRegister(Context context, boolean success) {
    }

    public void onRegisterStatus(Context context, RegisterStatus status) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
    }

    public void onPushStatus(Context context, PushSwitchStatus status) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus status) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus status) {
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, Intent intent) {
    }

    public void onMessage(Context context, String message, String platformExtra) {
        onMessage(context, message);
    }

    public void onNotifyMessageArrived(Context context, String message) {
    }

    public void onNotificationArrived(Context context, MzPushMessage message) {
        onNotificationArrived(context, message.getTitle(), message.getContent(), message.getSelfDefineContentString());
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContent) {
    }

    public void onNotificationClicked(Context context, MzPushMessage message) {
        onNotificationClicked(context, message.getTitle(), message.getContent(), message.getSelfDefineContentString());
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContent) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContent) {
    }
}
