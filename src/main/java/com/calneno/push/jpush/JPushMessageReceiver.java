/*
 * Receives JPush SDK callbacks and forwards three of them to MixPush, tagged as the JPUSH
 * provider: custom messages become message arrivals, and notification arrival and notification
 * opening are forwarded as their own events. Each forwarded payload is a JSON string built by
 * buildExtrasMessage, which merges the title and text into the extras JSON. Every other callback,
 * including dismiss, register, connection, command and settings check, only logs. The registration
 * ID reaches MixPush through the token callback in JPushProvider, not through onRegister here.
 */
package com.calneno.push.jpush;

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
    public   static  final  String TAG = "JPushMessageReceiver";
    /**
     * 自定义消息回调.
     *
     * @param context       Context
     * @param customMessage 自定义消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
        // Custom messages supply their title, body and extra fields, and the body becomes the
        // "text" key.
        String msg = buildExtrasMessage(customMessage.title, customMessage.message, customMessage.extra);
        MixPush.onMessageArrived(PushProvider.Type.JPUSH , context , msg);
    }

    /**
     * 通知消息到达回调.
     *
     * @param context             Context
     * @param notificationMessage 通知消息
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
        // The NotificationMessage overload maps notificationTitle, notificationContent and
        // notificationExtras onto the same three-argument builder.
        String msg = buildExtrasMessage(notificationMessage);
        MixPush.onNotificationMessageArrived(PushProvider.Type.JPUSH , context , msg);
    }

    /**
     * 通知消息点击回调.<br>
     * 当接收到通知消息后，用户点击之后触发该回调.
     *
     * @param context             Context
     * @param notificationMessage 通知消息
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);
        String msg = buildExtrasMessage(notificationMessage);
        // Same payload shape as on arrival, so MixPush can handle arrival and click alike.
        MixPush.onNotificationMessageClicked(PushProvider.Type.JPUSH , context , msg);
    }

    /**
     * 通知消息删除回调.<br>
     * 当接收到通知消息后，用户点击删除式触发该回调.
     *
     * @param context             Context
     * @param notificationMessage 通知消息
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    /**
     * JPush 注册回调.
     *
     * @param context         Context
     * @param registrationId  RegId
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG , "[onRegister] " + registrationId);
    }

    /**
     * JPush 连接状态变化回调.
     *
     * @param context     Context
     * @param isConnected 是否连接
     */
    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    /**
     * JPush 命令消息回调.
     *
     * @param context    Context
     * @param cmdMessage cmdMessage
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }


    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        Log.e(TAG , "[onNotificationSettingsCheck] isOn:"+isOn+",source:"+source);
    }


    private String buildExtrasMessage(NotificationMessage notificationMessage) {
        return buildExtrasMessage(notificationMessage.notificationTitle, notificationMessage.notificationContent, notificationMessage.notificationExtras);
    }

    /**
     * Merges title and text into the extras JSON and returns it as a string. For example, extras
     * {"id":7} with title "Hi" and text "Body" give an object with keys id, title and text. A
     * "title" or "text" key already in the extras is overwritten.
     */
    private String buildExtrasMessage(String title, String text, String notificationExtras) {
        // Starts as the raw extras so that, if a put throws JSONException, the unmodified extras
        // string is returned.
        String result = notificationExtras;
        try {
            JSONObject json;
            // Null or empty extras start from an empty object, so the result still carries title
            // and text.
            if(TextUtils.isEmpty(notificationExtras)) {
                json = new JSONObject();
            }else {
                try {
                    json = new JSONObject(notificationExtras);
                }catch (Exception e) {
                    json = new JSONObject();
                }
            }
            // JSONObject.put with a null value removes the key, so a null title or text leaves
            // that key out.
            json.put("title", title);
            json.put("text", text);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
