/*
 * Controls MQTTPushService only through startService intents: init and resumePush send
 * ACTION_START, and pausePush sends ACTION_STOP. Registration, unregistration and accept-time
 * settings are no-ops. The registration ID is whatever setRegId last stored.
 */
package com.calneno.push.mqtt;

import android.content.Context;
import android.content.Intent;

import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;

public class MQTTPushProvider implements PushProvider {
    /**
     * Stays null until setRegId is called, so getRegId returns null before then.
     */
    private String mRegId ;

    @Override
    public String getName() {
        return PushProvider.Type.MQTT.getName();
    }

    @Override
    public void init(Context context, PushConfig pushConfig) {
        // Starting the service is the whole of initialization, and the config is not used.
        resumePush(context);
    }

    @Override
    public void registerPush(Context context) {

    }

    @Override
    public void unregisterPush(Context context) {

    }

    @Override
    public void setRegId(String regId) {
        mRegId = regId;
    }

    @Override
    public void pausePush(Context context) {
        Intent intent = new Intent(context , MQTTPushService.class);
        intent.setAction(MQTTPushService.ACTION_STOP);
        // Each call delivers a new start intent carrying the action to the service, whether or not
        // it is already running.
        context.startService(intent);
    }

    @Override
    public void resumePush(Context context) {
        Intent intent = new Intent(context , MQTTPushService.class);
        intent.setAction(MQTTPushService.ACTION_START);
        context.startService(intent);
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute, String days) {

    }

    @Override
    public String getRegId(Context context) {
        return mRegId;
    }
}
