// Stand-in for the OPPO (HeyTap) push SDK (com.heytap.msp, not served): the register callback
// (code 0 is success). onError came with SDK 3.x; its default lets the 2.x-style callback in
// push/oppopush compile too.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    default void onError(int code, String message) {
    }
}
