/*
 * Finds the app's distribution channel, sets up the Umeng analytics SDK with it, and passes events
 * and profile sign-in calls on to MobclickAgent. preInit tries a raw resource, then the Walle
 * channel reader, then manifest meta-data. It stores the result in the shared static sChannel and
 * pre-initialises the SDK. initAnalytics must run after preInit, because it hands that stored
 * channel to UMConfigure.init. getChannel returns sChannel when it is set; otherwise it tries the
 * SDK's own channel first and falls back to a fixed default, caching whatever it finds.
 */
package com.zentafen.m.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin;
import com.calneno.common.util.Utils;
import com.calneno.rce.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class UmengUtils {

    /**
     * Holds the channel chosen by preInit or getChannel; it stays null until one of them runs, and
     * preInit may store null or an empty value if every source is empty.
     */
    private static String sChannel;
    /**
     * Serves both as the log tag and as the manifest meta-data key read by getChannelFromXml.
     */
    private static final String CHANNEL = "UMENG_CHANNEL";

    public static void preInit(){
        UMConfigure.setLogEnabled(LogUtils.isLoggable());

        // Each later source is read only when the earlier result is null or empty; for example, a
        // blank raw file trims to "" and falls through to Walle.
        String channel = getChannelFromRaw();
        if( TextUtils.isEmpty(channel) )
            channel = getChannelFromWalle();
        if( TextUtils.isEmpty(channel) )
            channel=getChannelFromXml();
        sChannel = channel;
        UMConfigure.preInit(Utils.getContext(),null,channel);
        UmengCommonSdkPlugin.setContext(Utils.getContext());
    }

    public static void initAnalytics(){
        boolean loggable = LogUtils.isLoggable();
        LogUtils.e("loggable:"+loggable);
        // Encryption is enabled only when logging is off.
        UMConfigure.setEncryptEnabled(!loggable);
        UMConfigure.init(Utils.getContext(), null, sChannel,
            UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    public static String getChannel(){
        if( !TextUtils.isEmpty(sChannel))
            return sChannel;
        // Unlike preInit, this checks the SDK's configured channel first; each non-empty hit is
        // cached in sChannel so later calls return at once.
        String channel = getChannelFromSdk();

        if( !TextUtils.isEmpty(channel)){
            sChannel = channel;
            return channel;
        }

        channel = getChannelFromRaw();
        if( !TextUtils.isEmpty(channel)){
            sChannel = channel;
            return channel;
        }

        channel = getChannelFromWalle();
        if( !TextUtils.isEmpty(channel)){
            sChannel = channel;
            return channel;
        }

        channel = getChannelFromXml();
        if( !TextUtils.isEmpty(channel)){
            sChannel = channel;
            return channel;
        }
        // When every source is empty the default "rce" is cached as well, so the sources are not
        // read again on the next call.
        sChannel = "rce";
        return "rce";
    }

    public static String getChannelFromSdk() {
        return AnalyticsConfig.getChannel(Utils.getContext());
    }

    /**
     * Reads the whole channel_config raw resource as UTF-8 and joins its lines without separators,
     * so lines "ab" and "cd" give "abcd".
     */
    public static String getChannelFromRaw() {
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStream inputStream = Utils.getContext().getResources()
                .openRawResource(R.raw.channel_config);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String str = null;
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
            Log.d(CHANNEL, buf.toString());
        } catch (Exception e) {
            Log.e(CHANNEL, "getChannelFromRaw() error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Trimming turns a file of only whitespace into an empty string, which makes callers move
        // on to the next source.
        return buf.toString().trim();
    }

    public static String getChannelFromWalle(){
        return WalleChannelReader.getChannel(Utils.getContext());
    }

    public static String getChannelFromXml() {
        return getAppMetaData(Utils.getContext(), CHANNEL);
    }

    /**
     * Returns null when the context is null, the key is empty, the package is not found or the key
     * is absent; otherwise it returns the value's toString form, so integer entries come back as
     * text.
     */
    public static String getAppMetaData(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            String value = null;

            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        Object metaValue = applicationInfo.metaData.get(key);
                        if (metaValue != null) {
                            value = metaValue.toString();
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return value;
        } else {
            return null;
        }
    }

    public static boolean isInited(){
        return UMConfigure.getInitStatus();
    }

    public static void onEvent(Context context,String eventName){
        MobclickAgent.onEvent(context,eventName);
    }

    public static void onEvent(Context context,String eventId,HashMap<String,String> props){
        MobclickAgent.onEvent(context,eventId,props);
    }

    public static void onPageStart(String pageTag){
    }

    public static void onPageEnd(String pageTag){
    }

    public static void onResume(Context context){
    }

    public static void onPause(Context context){
    }


    public static void onActivityResult(Context context, int resultCode, int requestCode, Intent data) {
    }


    public static void onDestroy(Context context) {
    }


    public static void onProfileSignIn(String userId){
        MobclickAgent.onProfileSignIn(userId);
    }
    public static void onProfileSignIn(String provider,String userId){
        MobclickAgent.onProfileSignIn(provider,userId);
    }

    public static void onProfileSignOff(String userId){
        MobclickAgent.onProfileSignOff();
    }

    public static void onProfileSignOff(String provider,String userId){
        MobclickAgent.onProfileSignOff();
    }

    /**
     * Falls back to the UMENG_APPKEY manifest entry when the SDK reports no app key; the result
     * may still be null.
     */
    public static String getAppkey(Context context){
        String appkey = AnalyticsConfig.getAppkey(context);
        if( TextUtils.isEmpty(appkey)){
            appkey = getAppMetaData(context,"UMENG_APPKEY");
        }
        return appkey;
    }

}
