/*
 * Receives JPush callbacks and turns custom messages and notifications into one JSON string for
 * MixPush's message-arrived, notification-arrived and notification-clicked events. The string is
 * the extras object with the title and content added under "title" and "text". Dismissal,
 * registration, connection, command and settings callbacks are only logged, and the registration
 * id is not sent to MixPush here; JPush registration reaches MixPush through JPushProvider's token
 * callback.
 */
package com.calneno.push.jiguang;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {

    public static final String TAG = "JPushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
        // Custom messages supply their own title, message and extra fields, which map into the
        // same JSON shape that notifications use.
        MixPush.onMessageArrived(PushProvider.Type.JPUSH, context, buildExtrasMessage(customMessage.title, customMessage.message, customMessage.extra));
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
        MixPush.onNotificationMessageArrived(PushProvider.Type.JPUSH, context, buildExtrasMessage(notificationMessage));
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);
        MixPush.onNotificationMessageClicked(PushProvider.Type.JPUSH, context, buildExtrasMessage(notificationMessage));
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        Log.e(TAG, "[onNotificationSettingsCheck] " + "isOn:" + isOn + ",source:" + source);
    }

    private String buildExtrasMessage(NotificationMessage notificationMessage) {
        return buildExtrasMessage(notificationMessage.notificationTitle, notificationMessage.notificationContent, notificationMessage.notificationExtras);
    }

    /**
     * Example: extras {"k":"v"}, title "T" and content "C" give {"k":"v","title":"T","text":"C"};
     * a "title" or "text" key already in the extras is overwritten.
     */
    private String buildExtrasMessage(String title, String content, String jsonExtras) {
        try {
            JSONObject json;
            if (TextUtils.isEmpty(jsonExtras)) {
                json = new JSONObject();
            } else {
                // 附加字段不是合法 JSON 时改用空对象
                try {
                    json = new JSONObject(jsonExtras);
                } catch (Exception e) {
                    json = new JSONObject();
                }
            }

            // With Android's org.json, a null title or content removes that key instead of storing
            // a null.
            json.put("title", title);
            json.put("text", content);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If a put fails, the raw extras string is returned in place of the built JSON; it may
            // be null or not valid JSON.
            return jsonExtras;
        }
    }

}
