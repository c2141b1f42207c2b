package com.calneno.push;

import android.content.Context;

/**
 * One vendor's push channel, as MixPush drives it.
 */
public interface PushProvider {

    /**
     * The vendors MixPush knows; getName() is what the app reports as the device's push brand.
     */
    enum Type {
        /**
         * These lowercase strings are what getName() returns and what the app reports as the push
         * brand, so renaming one changes the reported value.
         */
        JPUSH("jpush"),
        HUAWEI("huawei"),
        MEIZU("meizu"),
        OPPO("oppo"),
        VIVO("vivo"),
        XIAOMI("xiaomi"),
        UMENG("umeng"),
        MQTT("mqtt");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The vendor's own name, as this provider reports it.
     */
    String getName();

    /**
     * Sets the provider up and starts its registration; the id arrives later through
     * MixPush.onReceiveRegisterResult.
     */
    void init(Context context, PushConfig config);

    void registerPush(Context context);

    void unregisterPush(Context context);

    void pausePush(Context context);

    void resumePush(Context context);

    void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String days);

    String getRegId(Context context);

    void setRegId(String regId);
}
