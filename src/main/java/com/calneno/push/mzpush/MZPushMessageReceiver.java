/*
 * Receives the MzPushMessageReceiver callbacks of the push SDK and forwards the useful ones to
 * MixPush, each tagged with PushProvider.Type.MEIZU. A successful registration status reports its
 * push id. Pass-through messages, notification arrivals and clicks report their payload strings.
 * The notification builder callback asks MixPush for a PushNotification and copies its icons and
 * sound onto the builder. The class keeps no state of its own, and the remaining callbacks report
 * nothing to MixPush.
 */
package com.calneno.push.mzpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.calneno.push.MixPush;
import com.calneno.push.PushNotification;
import com.calneno.push.PushProvider;

public class MZPushMessageReceiver extends MzPushMessageReceiver {

    public MZPushMessageReceiver() {
    }

    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
        //该接口废弃
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // The code is compared as a string, so only an exact "200" forwards the push id. Any other
        // code, including null, which TextUtils.equals treats as unequal, leads to no MixPush
        // call.
        if (android.text.TextUtils.equals( registerStatus.getCode(), "200")) {
            MixPush.onReceiveRegisterResult(PushProvider.Type.MEIZU, context, registerStatus.getPushId());
        }
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean unRegisterResult) {
        //该接口废弃
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unregisterStatus) {
        unregisterStatus.getCode();
    }



    @Override
    public void onMessage(Context context, String message) {
        // The string is passed through unchanged, so a null or empty message reaches MixPush as it
        // is.
        MixPush.onMessageArrived(PushProvider.Type.MEIZU, context, message);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        String message=null;
        // The payload is read only from the "content" extra. An intent that is null or lacks that
        // key is dropped and never reaches MixPush.
        if(intent!=null&&intent.hasExtra("content")){
            message=intent.getStringExtra("content");
            MixPush.onMessageArrived(PushProvider.Type.MEIZU, context, message);
        }
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        DebugLogger.i("MzPushMessageReceiver", "onPushStatus " + pushSwitchStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // A null config leaves the builder as the SDK set it up. Otherwise the large icon, status
        // bar icon and sound are copied across as they are, with no range check.
        PushNotification config = MixPush.onUpdateNotificationBuilder(PushProvider.Type.MEIZU);
        if(config!=null){
            pushNotificationBuilder.setmLargIcon(config.getLargeIcon());
            pushNotificationBuilder.setmStatusbarIcon(config.getSmallIcon());
            pushNotificationBuilder.setmNotificationsound(config.getNotificationSound());
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        // The superclass handles the arrival first, then MixPush gets the whole message string.
        super.onNotifyMessageArrived(context, message);
        MixPush.onNotificationMessageArrived(PushProvider.Type.MEIZU, context, message);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContent) {
        super.onNotificationArrived(context, title, content, selfDefineContent);
        // Only the self-defined payload is forwarded, so MixPush sees neither the title nor the
        // content.
        MixPush.onNotificationMessageArrived(PushProvider.Type.MEIZU, context, selfDefineContent);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContent) {
        // Unlike the two arrival callbacks, no super call is made here, and the click is reported
        // with the self-defined payload only.
        MixPush.onNotificationMessageClicked(PushProvider.Type.MEIZU, context, selfDefineContent);
    }

    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContent) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }
}
