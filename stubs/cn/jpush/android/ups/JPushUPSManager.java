// Stand-in for the JPush SDK (not served): keeps the register callback the app hands it;
// deliverToken (for a test or run) plays the JPush server answering with a token.
package cn.jpush.android.ups;

import android.content.Context;

public class JPushUPSManager {
    private static UPSRegisterCallBack sRegisterCallBack;
    private static String sToken;
    private static boolean sTurnedOn = true;

    public static void registerToken(Context context, String appKey, String appSecret, String appId,
                                     UPSRegisterCallBack callBack) {
        sRegisterCallBack = callBack;
    }

    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {
        sToken = null;
        callBack.onResult(new TokenResult(null, 0));
    }

    public static void turnOffPush(Context context, UPSTurnCallBack callBack) {
        sTurnedOn = false;
        callBack.onResult(new TokenResult(sToken, 0));
    }

    public static void turnOnPush(Context context, UPSTurnCallBack callBack) {
        sTurnedOn = true;
        callBack.onResult(new TokenResult(sToken, 0));
    }

    public static String getToken() {
        return sToken;
    }

    /**
     * Stand-in hook: the server's answer to registerToken. Returns false when nothing registered.
     */
    public static boolean deliverToken(String token) {
        sToken = token;
        UPSRegisterCallBack callBack = sRegisterCallBack;
        if (callBack == null) {
            return false;
        }
        callBack.onResult(new TokenResult(token, 0));
        return true;
    }
}
