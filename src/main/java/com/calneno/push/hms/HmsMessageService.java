/*
 * Receives Huawei push callbacks and forwards them to MixPush tagged as the HUAWEI provider. Both
 * token callbacks share one check that drops empty tokens. Each incoming message is converted to
 * JSON and passed on as a string.
 */
package com.calneno.push.hms;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.RemoteMessage;
import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

import org.json.JSONObject;

public final class HmsMessageService extends com.huawei.hms.push.HmsMessageService {

    private static final String TAG = "HmsMessageService";

    @Override
    public void onNewToken(String token) {
        // The super call runs before forwarding, so the base service's own handling is kept.
        super.onNewToken(token);
        onReceiveRegisterResult(token);
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
        onReceiveRegisterResult(token);
    }

    /**
     * Empty or null tokens are logged and dropped, so MixPush only ever receives a non-empty token
     * from this service.
     */
    private void onReceiveRegisterResult(String token) {
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "Received token is null or empty!");
            return;
        }
        MixPush.onReceiveRegisterResult(
                PushProvider.Type.HUAWEI,
                getApplicationContext(),
                token
        );
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        // If the conversion yields null, the message is dropped without logging, unlike the
        // null-message case above.
        JSONObject json = Utils.bundle2Json(message.i);
        if (json != null) {
            MixPush.onMessageArrived(
                    PushProvider.Type.HUAWEI,
                    getApplicationContext(),
                    json.toString()
            );
        }
    }

}
