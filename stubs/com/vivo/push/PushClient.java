// Stand-in for the vivo push SDK (not served): keeps the listener the app hands to turnOnPush.
// deliverRegId and deliverNotificationClicked (for a test or run) play the vivo push service:
// the first answers turnOnPush with success and the id, the second broadcasts a tap to the app's
// OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushClient {
    private static PushClient sInstance;
    private IPushActionListener turnOnListener;
    private String regId;
    private boolean initialized;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient();
        }
        return sInstance;
    }

    public void initialize() {
        initialized = true;
    }

    /**
     * The answer comes later, when the push service has registered the app.
     */
    public void turnOnPush(IPushActionListener listener) {
        // Only keeps the listener. Unlike the vivo SDK, this stub contacts no push service, so the
        // listener hears back only through deliverRegId.
        turnOnListener = listener;
    }

    public void turnOffPush(IPushActionListener listener) {
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return regId;
    }

    /**
     * Stand-in hook: the push service registered the app under regId; the pending turnOnPush
     * listener hears success on the calling thread. Returns false when nothing was pending.
     */
    public static boolean deliverRegId(Context context, String regId) {
        PushClient client = getInstance(context);
        client.regId = regId;
        IPushActionListener listener = client.turnOnListener;
        client.turnOnListener = null;
        if (listener == null) {
            return false;
        }
        listener.onStateChanged(0);
        return true;
    }

    /**
     * Stand-in hook: the user tapped a vivo notification.
     */
    public static void deliverNotificationClicked(Context context, UPSNotificationMessage message) {
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(OpenClientPushMessageReceiver.EXTRA_TITLE, message.getTitle());
        intent.putExtra(OpenClientPushMessageReceiver.EXTRA_CONTENT, message.getContent());
        context.sendBroadcast(intent);
    }
}
