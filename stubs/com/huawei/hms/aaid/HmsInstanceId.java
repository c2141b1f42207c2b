// Stand-in for Huawei HMS Push (com.huawei.hms, not served): the token API the provider calls.
// deliverToken (for a test or run) plays the HMS server: getToken then returns that token.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static volatile String sToken;
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * The token HMS holds for this app; empty when there is none yet (HMS then sends it later to
     * the app's HmsMessageService.onNewToken).
     */
    public String getToken(String appId, String scope) {
        // Unlike HMS, never blocks or throws ApiException.
        String token = sToken;
        return token != null ? token : "";
    }

    /**
     * The one-argument form deletes the token of a sender (subjectId).
     */
    public void deleteToken(String subjectId) {
        sToken = null;
    }

    /**
     * Stand-in hook: the token HMS assigns to this app.
     */
    public static void deliverToken(String token) {
        sToken = token;
    }
}
