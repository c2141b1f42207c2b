/*
 * Forwards vivo push SDK callbacks into MixPush: a clicked notification's content string is passed
 * on under the VIVO provider type, while the registration-id callback does nothing, since
 * VivoPushProvider reports the id instead.
 */
package com.calneno.push.vivopush;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;

/**
 * 厂商推送
 */
public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regid) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // The content is forwarded unparsed, and MixPush decides how to interpret it.
        String json = msg.getContent();
        MixPush.onNotificationMessageClicked(PushProvider.Type.VIVO, context, json);
    }


}
