/*
 * Receives Meizu push broadcasts and reports registration, notification and pass-through message
 * events to MixPush. It also lets MixPush supply the notification icons and sound. Each callback
 * is then forwarded to a delegate MzPushMessageReceiver, which the constructor loads by reflection
 * from a class in the cn.jpush package. The delegate is null when that class is missing, cannot be
 * created or has the wrong type, so every forward checks for null. In each callback MixPush is
 * handled before the delegate, while the deprecated onRegister and onUnRegister do nothing and are
 * not forwarded.
 */
package com.calneno.push.meizu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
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
    /**
     * Optional delegate; while it is null, events stop at MixPush.
     */
    private MzPushMessageReceiver receiver;

    public MZPushMessageReceiver() {
        try {
            ClassLoader classLoader = this.getClass().getClassLoader();
            if (classLoader != null) {
                // Created with its no-argument constructor; any exception, including a missing
                // class, is caught below.
                Object targetObject = classLoader.loadClass("cn.jpush.android.service.PluginMeizuPlatformsReceiver").newInstance();
                receiver = targetObject instanceof MzPushMessageReceiver ?
                        (MzPushMessageReceiver) targetObject : null;
            }
        }catch(Exception e){
            // A failed load only disables forwarding; the receiver still works for MixPush.
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /**
     * 接口不再维护，请使用这个接口onRegisterStatus
     * 通过广播返回给第三方app，注册信息
     */
    @Deprecated
    @Override
    public void onRegister(Context context, String pushId) {
    }

    /**
     * 接口不再维护，请使用这个接口onUnRegisterStatus
     * 通过广播返回给第三方app，注销信息
     */
    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean success) {
    }

    /**
     * 通过广播返回给第三方app，注册信息,厂商token唯一标识
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus status) {
        // The code is compared as a string, so only exactly "200" counts as success; other
        // statuses still reach the delegate, but MixPush gets no push id.
        if (TextUtils.equals(status.getCode(), "200")) {
            MixPush.onReceiveRegisterResult(PushProvider.Type.MEIZU, context, status.getPushId());
        }
        if(null != receiver){
            receiver.onRegisterStatus(context, status);
        }
    }

    /**
     * 设置通知栏的大图标、状态栏小图标和通知声音
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
        // Null means MixPush has no custom appearance for Meizu, and the builder is left as it is
        // here.
        PushNotification notification = MixPush.onUpdateNotificationBuilder(PushProvider.Type.MEIZU);
        if(null != notification){
            //设置通知栏大图标
            builder.setLargeIcon(notification.getLargeIcon());
            //设置状态栏小图标
            builder.setStatusBarIcon(notification.getSmallIcon());
            //设置通知声音URI
            builder.setNotificationSound(notification.getNotificationSound());
        }
        // The delegate runs after the MixPush settings, so any icon or sound it sets replaces
        // them.
        if(null != receiver){
            receiver.onUpdateNotificationBuilder(builder);
        }
    }

    /**
     * 检查通知栏和透传消息开关状态回调
     *
     * @param switchStatus 开关状态
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus switchStatus) {
        // The switch status is only logged here and not passed to MixPush.
        DebugLogger.i("MZPushMessageReceiver", "onPushStatus " + switchStatus);
        if(null != receiver){
            receiver.onPushStatus(context, switchStatus);
        }
    }

    /**
     * 通过广播返回给第三方app，tag信息
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        // Tag, alias and unregister results bypass MixPush and reach only the delegate.
        if(null != receiver){
            receiver.onSubTagsStatus(context, subTagsStatus);
        }
    }

    /**
     * 通过广播返回给第三方app，Alias信息
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        if(null != receiver){
            receiver.onSubAliasStatus(context, subAliasStatus);
        }
    }

    /**
     * 通过广播返回给第三方app，注销信息
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
        if(null != receiver){
            receiver.onUnRegisterStatus(context, status);
        }
    }

    /**
     * 通知栏消息到达时回调
     */
    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        super.onNotifyMessageArrived(context, message);
        // Passes the raw message string, whereas onNotificationArrived below reports an
        // MzPushMessage's self-defined content as the same MixPush event.
        MixPush.onNotificationMessageArrived(PushProvider.Type.MEIZU, context, message);
        if(null != receiver){
            receiver.onNotifyMessageArrived(context, message);
        }
    }

    /**
     * 通知栏消息到达回调
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        super.onNotificationArrived(context, mzPushMessage);
        // Only the self-defined content string goes to MixPush, not the title or body.
        MixPush.onNotificationMessageArrived(PushProvider.Type.MEIZU, context, mzPushMessage.getSelfDefineContentString());
        if(null != receiver){
            receiver.onNotificationArrived(context, mzPushMessage);
        }
    }

    /**
     * 收到通知栏消息，用户点击通知栏内容时回调
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        super.onNotificationClicked(context, message);
        // A click reports the same self-defined content string that arrival reports.
        MixPush.onNotificationMessageClicked(PushProvider.Type.MEIZU, context, message.getSelfDefineContentString());
        if(null != receiver){
            receiver.onNotificationClicked(context, message);
        }
    }

    /**
     * 用户自定义内容的消息到达
     *
     * @param message       消息内容
     * @param platformExtra 平台下发的附加字段
     */
    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        // platformExtra is not passed to MixPush; only the delegate receives it.
        MixPush.onMessageArrived(PushProvider.Type.MEIZU, context, message);
        if(null != receiver){
            receiver.onMessage(context, message, platformExtra);
        }
    }

}
