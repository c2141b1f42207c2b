/*
 * Reads app configuration from manifest meta-data and string resources, sets up Android O
 * notification channels, and converts a Bundle into a JSONObject. Lookups return null instead of
 * throwing when the context, package or resource is missing. getNotificationChannelId starts from
 * the channel_id_default string and, on Android O and above, prefers the id of a channel from
 * createNotificationChannel. That method tries the channel_id string before channel_id_default and
 * creates the channel when the system has none with that id.
 */
package com.calneno.push.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class Utils {
    public static String getMetaData(Context context, String key) {
        Bundle bundle = getMetaData(context);
        if (bundle != null) {
            // Any value type is turned into text with toString, so an integer meta-data value 123
            // comes back as "123"; an absent key gives null.
            final Object obj = bundle.get(key);
            if (obj != null) {
                return obj.toString();
            }
        }
        return null;
    }

    public static Bundle getMetaData(Context context) {
        if (context != null) {
            try {
                final PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    final ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (info != null) {
                        // metaData is null when the manifest declares no meta-data entries; a
                        // package-not-found error also yields null.
                        return info.metaData;
                    }
                }
            } catch (final PackageManager.NameNotFoundException e) {
            }
        }
        return null;
    }

    public static String getString(Context context, String key) {
        try {
            int id = getResourcesId(context, key, "string");
            // -1 comes only from an exception in getResourcesId. An unknown name gives 0 from
            // getIdentifier, and getString(0) then throws, which the catch also turns into null.
            if (id == -1)
                return null;
            else
                return context.getResources().getString(id);
        } catch (Exception e) {
        }
        return null;
    }

    public static int getResourcesId(Context context, String resName, String type) {
        try {
            String packageName = context.getPackageName();
            Resources res = context.getResources();
            return res.getIdentifier(resName, type, packageName);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 获取消息渠道id
     *
     * @param context
     * @return
     */
    public static String getNotificationChannelId(Context context) {
        String channelId = getString(context, "channel_id_default");
        // Channels exist only from Android O (API 26), so older versions keep the resource value,
        // which may be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = createNotificationChannel(context);
            if (channel != null) {
                String id = channel.getId();
                if (!TextUtils.isEmpty(id)) {
                    channelId = id;
                }
            }
        }
        return channelId;
    }

    /**
     * 创建消息渠道，新channel_id可用，用新的，否则继续使用旧的
     *
     * @param context
     */
    public static NotificationChannel createNotificationChannel(Context context) {
        // The default id is used when channel_id is missing or empty, or when its probe finds the
        // channel switched off.
        NotificationChannel channel = createNotificationChannel(context, getString(context, "channel_id"));
        if (channel == null) {
            channel = createNotificationChannel(context, getString(context, "channel_id_default"));
        }
        return channel;
    }

    /**
     * 获取消息渠道，如果不存在，即创建
     *
     * @param context
     * @param channelId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(Context context, String channelId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null || TextUtils.isEmpty(channelId)) {
            return null;
        }
        NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);
        if (notificationChannel != null) {
            return notificationChannel;
        }
        String channel_id = getString(context, "channel_id");
        String channel_name = getString(context, "channel_name");
        String channel_description = getString(context, "channel_description");
        // Only the channel_id channel is probed. It is first created under the fixed id
        // push_channel_temp and read back. If the stored importance is IMPORTANCE_NONE or lower,
        // the probe is deleted and null returned so the caller falls back to channel_id_default.
        if (TextUtils.equals(channel_id, channelId)) {
            NotificationChannel channel = createNotificationChannel(manager, "push_channel_temp", channel_name, channel_description);
            if (channel == null) {
                return null;
            } else if (channel.getImportance() <= NotificationManager.IMPORTANCE_NONE) {//通知渠道已关闭，不使用该渠道
                manager.deleteNotificationChannel("push_channel_temp");
                return null;
            } else {
                // Otherwise the probe is removed and the real channel is created below under
                // channelId, with the same name and description.
                manager.deleteNotificationChannel("push_channel_temp");//不能直接修改通知渠道，删除并重新创建
            }
        }
        return createNotificationChannel(manager, channelId, channel_name, channel_description);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(
            NotificationManager manager,
            String channelId,
            String channelName,
            String channelDescription) {
        // Every channel made here uses high importance, vibration and public lock-screen
        // visibility. The return value is read back from the manager, so it carries the settings
        // the system stored for that id rather than the local object.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
        mChannel.setDescription(channelDescription);
        mChannel.enableVibration(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        manager.createNotificationChannel(mChannel);
        return manager.getNotificationChannel(channelId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannelGroup createNotificationChannelGroup(NotificationManager manager, String channelGroupId,
                                                                          String channelGroupName) {
        NotificationChannelGroup group = new NotificationChannelGroup(channelGroupId, channelGroupName);
        manager.createNotificationChannelGroup(group);
        return group;
    }

    public static JSONObject bundle2Json(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        Iterator<String> keys = bundle.keySet().iterator();
        String key;
        Object body;
        while (keys.hasNext()) {
            key = keys.next();
            body = bundle.get(key);
            // Nested Bundles become nested objects recursively, e.g. {a=1, b={c=x}} becomes
            // {"a":1,"b":{"c":"x"}}. Other values are put as-is, and an entry that put rejects is
            // skipped.
            if (body instanceof Bundle) {
                body = bundle2Json((Bundle) body);
            }
            try {
                json.put(key, body);
            } catch (Exception e) {
            }
        }
        return json;
    }

    /**
     * 合并json,将json1添加到json2
     */
    public static void mergeJSONObject(JSONObject json1, JSONObject json2) {
        try {
            Iterator<String> it = json1.keys();
            // 遍历keys
            String key;
            while (it.hasNext()) {
                key = it.next();
                // json1 wins on duplicate keys, overwriting json2's value. An exception, such as
                // from a null argument, stops the merge and leaves json2 holding whatever was
                // copied so far.
                json2.put(key, json1.get(key));
            }
        } catch (Exception e) {
        }
    }
}
