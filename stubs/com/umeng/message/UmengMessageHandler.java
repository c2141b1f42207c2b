// Stand-in for Umeng U-Push (not served in a working form): what happens when a message
// arrives. getNotification returning null leaves the notification to the SDK's own look.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /**
     * Unlike U-Push, this stub shows no notification here.
     */
    public void dealWithNotificationMessage(Context context, UMessage message) {
    }

    public Notification getNotification(Context context, UMessage message) {
        return null;
    }
}
