/*
 * Adapts the PushAgent singleton of the SDK to PushProvider. init stores the context and calls
 * registerPush. registerPush starts registration and installs the handlers that carry results back
 * to MixPush: the device token on success, the custom payloads of messages and notifications, and
 * custom-action clicks. When MixPush supplies a PushNotification, notifications are built here
 * with its icons, color and the message text; otherwise the SDK's default notification is used.
 * Pause and resume toggle the agent through callbacks that only log, while unregistering and
 * accept times do nothing.
 */
package com.calneno.push.upush;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushNotification;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;
import com.calneno.push.utils.Utils;

/**
 * 基于友盟 U-Push SDK 实现
 */
public class UMPushProvider implements PushProvider {

    public static final String TAG = "UMPushProvider";

    private Context mContext;
    private PushConfig mConfig;

    /**
     * PushAgent.getInstance is called on every use, so this class caches no agent.
     */
    public PushAgent getPushAgent(Context context){
        return PushAgent.getInstance(context);
    }

    @Override
    public void setRegId(String regId) {
    }

    @Override
    public String getName() {
        return Type.UMENG.getName();
    }

    @Override
    public void init(Context context, PushConfig config) {
        mContext = context;
        mConfig = config;
        registerPush(context);
    }

    @Override
    public void registerPush(Context context) {
        PushAgent mPushAgent = getPushAgent(context);

        /**
         * 注册推送服务
         */
        mPushAgent.setPushCheck(false);
        // The success callback reports with mContext from init rather than with a context passed
        // in. Calling registerPush before init therefore reports a null context.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                MixPush.onReceiveRegisterResult(Type.UMENG, mContext, deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e(TAG, errorCode + ", " + errorMessage);
            }
        });


        // Only custom actions are overridden, so clicks of other kinds are not reported to MixPush
        // by this handler.
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                MixPush.onNotificationMessageClicked(Type.UMENG, context, uMessage.custom);
            }
        });

        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                // Both message callbacks run super first, then give MixPush only uMessage.custom,
                // not the title or text.
                super.dealWithCustomMessage(context,uMessage);
                MixPush.onMessageArrived(Type.UMENG, context, uMessage.custom);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context,uMessage);
                MixPush.onNotificationMessageArrived(Type.UMENG, context, uMessage.custom);
            }

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // A null config falls back to super.getNotification, the SDK's own notification.
                PushNotification config = MixPush.onUpdateNotificationBuilder(Type.UMENG);
                if(config!=null){
                    // The channel comes from Utils.getNotificationChannelId, so the notification
                    // is posted to whatever channel that helper names.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Utils.getNotificationChannelId(context));
                    // Icon ids of 0 or less are skipped. The color is applied unless it is -1, the
                    // value for none; an opaque ARGB value such as 0xFFFF0000 (int -65536) is
                    // applied too.
                    if(config.getLargeIcon()>0){
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), config.getLargeIcon()));
                    }
                    if(config.getSmallIcon()>0){
                        builder.setSmallIcon(config.getSmallIcon());
                    }
                    if(config.getColor()!=-1){
                        builder.setColor(config.getColor());
                    }
                    // Title and text fill both the collapsed view and a BigTextStyle, so long text
                    // can expand. The summary line is a fixed label.
                    builder.setContentTitle(uMessage.title);
                    builder.setContentText(uMessage.text);
                    builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(uMessage.title).setSummaryText("点击查看详情").bigText(uMessage.text));
                    // The timestamp is taken when the notification is built, not from the message.
                    // Auto cancel removes the notification once it is tapped.
                    builder.setWhen(System.currentTimeMillis());
                    builder.setTicker(uMessage.ticker);
                    builder.setAutoCancel(true);
                    return builder.build();
                }
                return super.getNotification(context, uMessage);
            }
        });

        //设置通知免打扰时间段
        mPushAgent.setNoDisturbMode(0, 0, 0, 0);

        //设置通知静音时长
        mPushAgent.setMuteDurationSeconds(5);

        //设置在通知栏中显示本条数量
        mPushAgent.setDisplayNotificationNumber(5);
    }

    @Override
    public void unregisterPush(Context context) {
        // 无取消注册功能
    }

    @Override
    public void pausePush(Context context) {
        // disable reports its result asynchronously, so pausePush returns before the outcome is
        // known. A failure is only logged.
        getPushAgent(context).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "umeng push closed");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e(TAG, errorCode + ", " + errorMessage);
            }
        });
    }

    @Override
    public void resumePush(Context context) {
        getPushAgent(context).enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "umeng push resume");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e(TAG, errorCode + ", " + errorMessage);
            }
        });
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String weekdays) {
        // 无具体时间段设置
    }

    @Override
    public String getRegId(Context context) {
        // No copy is kept, so each call reads the id from the agent again.
        return getPushAgent(context).getRegistrationId();
    }

    public void startPush(Context context) {
        // Nothing in this class calls startPush; it only forwards to PushAgent.onAppStart.
        getPushAgent(context).onAppStart();
    }
}
