// Stand-in for Umeng U-Push (not served in a working form: the served push 6.0.1 AAR needs
// com.ut.device.UTDevice, which nothing serves, and the served common 9.8.9 wants push 6.2.0 or
// later). It keeps the callback and handlers the app hands it; deliverToken and
// deliverNotificationClick (for a test or run) play the Umeng push service.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    /**
     * UMConfigure.init looks for this field to tell a push SDK of 6.2.0 or later; without it it
     * shows an "unsupported push SDK" toast.
     */
    private static boolean isZyb;

    private static PushAgent sInstance;

    private boolean pushCheck = true;
    private IUmengRegisterCallback registerCallback;
    private UmengNotificationClickHandler notificationClickHandler;
    private UmengMessageHandler messageHandler;
    private int[] noDisturbMode;
    private int muteDurationSeconds;
    private int displayNotificationNumber;
    private boolean enabled = true;
    private String registrationId = "";

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setPushCheck(boolean pushCheck) {
        this.pushCheck = pushCheck;
    }

    /**
     * The answer comes later, when the push service has registered the device.
     */
    public void register(IUmengRegisterCallback callback) {
        // Only keeps the callback. Unlike U-Push, this stub starts no registration, so onSuccess
        // comes only through deliverToken.
        registerCallback = callback;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        noDisturbMode = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public void setMuteDurationSeconds(int seconds) {
        muteDurationSeconds = seconds;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        callback.onSuccess();
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        callback.onSuccess();
    }

    /**
     * Empty until the device is registered.
     */
    public String getRegistrationId() {
        return registrationId;
    }

    public void onAppStart() {
    }

    /**
     * Stand-in hook: the push service registered the device under deviceToken. Returns false when
     * nothing registered.
     */
    public boolean deliverToken(String deviceToken) {
        registrationId = deviceToken;
        IUmengRegisterCallback callback = registerCallback;
        if (callback == null) {
            return false;
        }
        callback.onSuccess(deviceToken);
        return true;
    }

    /**
     * Stand-in hook: the user tapped a notification whose action is the custom one. Returns false
     * when no click handler is set.
     */
    public boolean deliverNotificationClick(Context context, UMessage message) {
        UmengNotificationClickHandler handler = notificationClickHandler;
        if (handler == null) {
            return false;
        }
        handler.dealWithCustomAction(context, message);
        return true;
    }
}
