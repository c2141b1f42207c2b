/*
 * Static helpers for the permission flow: list building from arrays, permission string comparison,
 * and choosing a permission name that fits the running Android version. They also turn permission
 * names into labels, warning texts and icons from the app's resources. The label path runs from
 * permissionsToString through permissionsToNames to permissionToName, dropping unknown and
 * duplicate labels before joining. permissionDesc and permissionIcon are separate per-permission
 * lookups, each with its own smaller set of cases.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calneno.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class PermissionUtils {

    /**
     * Reads the "ScopedStorage" entry of the app's manifest meta-data. The value goes through
     * String.valueOf and Boolean.parseBoolean, so a boolean true or the text "true" in any case
     * gives true. A missing bundle, a missing key, any other value or an unknown package name
     * gives false.
     */
    public static boolean isScopedStorage(Context context) {
        try {
            // The GET_META_DATA flag is needed for ApplicationInfo.metaData to be filled in.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null && bundle.containsKey("ScopedStorage")) {
                String scopedStorage = String.valueOf(bundle.get("ScopedStorage"));
                return Boolean.parseBoolean(scopedStorage);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package only prints the trace and falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将数组转换成ArrayList
     */
    public static <T> ArrayList<T> asArrayList(T... ts) {
        // A null or empty varargs array yields an empty list; otherwise the list is sized exactly
        // and filled in array order.
        int capacity = ts != null ? ts.length : 0;
        ArrayList<T> list = new ArrayList<>(capacity);
        if (ts == null || ts.length == 0) {
            return list;
        }
        for (T t : ts) {
            list.add(t);
        }
        return list;
    }

    /**
     * Concatenates the arrays in order, and a null inner array adds nothing because asArrayList
     * returns an empty list for it. Example: {A, B} and {C} give [A, B, C].
     */
    @SafeVarargs
    public static <T> ArrayList<T> asArrayLists(T[]... tArrays) {
        ArrayList<T> list = new ArrayList<>();
        if (tArrays == null || tArrays.length == 0) {
            return list;
        }
        for (T[] ts : tArrays) {
            list.addAll(asArrayList(ts));
        }
        return list;
    }

    /**
     * Gives the same result as String.equals for two non-null strings, but checks lengths first
     * and then compares characters from the last one backward; null arguments throw. Example:
     * "android.permission.READ_SMS" and "android.permission.SEND_SMS" both have 27 characters. The
     * backward scan finds A against N on the sixth comparison instead of after the shared
     * 19-character prefix.
     */
    public static boolean equalsPermission(String permissionStr1, String permissionStr2) {
        int len1 = permissionStr1.length();
        int len2 = permissionStr2.length();
        if (len1 != len2) {
            return false;
        }
        char c1, c2;
        int index = len1 - 1;
        for (; index >= 0; index--) {
            c1 = permissionStr1.charAt(index);
            c2 = permissionStr2.charAt(index);
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan using equalsPermission; an empty collection gives false at once, while a null
     * collection or a null entry throws.
     */
    public static boolean containsPermission(Collection<String> collection, String permissionStr2) {
        if (collection.isEmpty()) {
            return false;
        }
        for (String permissionStr1 : collection) {
            if (equalsPermission(permissionStr1, permissionStr2)) {
                return true;
            }
        }
        return false;
    }

    public static String permissionForImage() {
        // From Android 13 (TIRAMISU), storage reads are split into media permissions, so image
        // access asks for READ_MEDIA_IMAGES there and READ_EXTERNAL_STORAGE on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return "android.permission.READ_MEDIA_IMAGES";
        }
        return "android.permission.READ_EXTERNAL_STORAGE";
    }

    public static String permissionForNotification() {
        // Before Android 13, the NOTIFICATION_SERVICE name is returned instead; permissionToName
        // and permissionDesc both have cases for either name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return "android.permission.POST_NOTIFICATIONS";
        }
        return "android.permission.NOTIFICATION_SERVICE";
    }

    /**
     * 是否应该给用户一个说明
     *
     * @param activity 执行申请权限方法的 Activity
     * @param permissions 请求的权限组
     * @return                 是否应该给用户一个说明
     */
    public static boolean hasRationale(Activity activity, String permissions) {
        // A null activity or an empty name returns false without asking the platform.
        if (activity == null) {
            return false;
        }
        if (TextUtils.isEmpty(permissions)) {
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions);
    }

    /**
     * Each overload joins the deduplicated labels with "、", with no separator before the first or
     * after the last. Example: CAMERA and RECORD_AUDIO give the camera label, "、", then the
     * microphone label, while READ_CALENDAR with WRITE_CALENDAR give the calendar label once.
     */
    public static String permissionsToString(Context context, String ...permissions) {
        return TextUtils.join("、", permissionsToNames(context, permissions));
    }

    public static String permissionsToString(Context context, String[] ...permissions) {
        return TextUtils.join("、", permissionsToNames(context, permissions));
    }

    public static String permissionsToString(Context context, List<String> permissions) {
        return TextUtils.join("、", permissionsToNames(context, permissions));
    }

    public static List<String> permissionsToNames(Context context, String ...permissions) {
        // The varargs array is wrapped as a list view and handed to the List overload.
        return permissionsToNames(context, Arrays.asList(permissions));
    }

    public static List<String> permissionsToNames(Context context, String[] ...permissions) {
        // Flattens the arrays in order, then the List overload removes unknown and duplicate
        // labels.
        List<String> allPermissions = new ArrayList<>();
        for (String[] permission : permissions) {
            allPermissions.addAll(Arrays.asList(permission));
        }
        return permissionsToNames(context, allPermissions);
    }

    public static List<String> permissionsToNames(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        // A null context or a null list gives an empty list rather than throwing.
        if (context == null) {
            return names;
        }
        if (permissions == null) {
            return names;
        }
        // Labels keep the order of first appearance, e.g. [ACCESS_FINE_LOCATION, CAMERA,
        // ACCESS_COARSE_LOCATION] gives the location label, then the camera label.
        for (String permission : permissions) {
            String name = permissionToName(context, permission);
            // Permissions that permissionToName does not know come back as an empty label and are
            // left out.
            if (!TextUtils.isEmpty(name)) {
                // 不重复添加文案一样的权限
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public static String permissionToName(Context context, String permission) {
        // A switch on a String throws NullPointerException for null, so the permission must be
        // non-null; several permissions share one label, and any permission without a case yields
        // an empty string.
        switch (permission) {
            // Read and write share a label, so requesting both shows it once after
            // permissionsToNames deduplicates.
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                return context.getString(R.string.common_permission_calendar);

            case "android.permission.CAMERA":
                return context.getString(R.string.common_permission_camera);

            case "android.permission.GET_ACCOUNTS":
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
                return context.getString(R.string.common_permission_contacts);

            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                return context.getString(R.string.common_permission_location);

            case "android.permission.RECORD_AUDIO":
                return context.getString(R.string.common_permission_microphone);

            case "android.permission.READ_PHONE_STATE":
            case "android.permission.READ_PHONE_NUMBERS":
            case "android.permission.CALL_PHONE":
            case "android.permission.ANSWER_PHONE_CALLS":
            /** 添加语音邮件 */
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
                return context.getString(R.string.common_permission_phone);
            // From Android 10 (Q), call-log permissions get their own label; earlier versions fold
            // them into the phone label.
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            /** 处理拨出电话 */
            case "android.permission.PROCESS_OUTGOING_CALLS":
                return context.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.common_permission_call_logs :
                        R.string.common_permission_phone);

            case "android.permission.BODY_SENSORS":
            case "android.permission.BODY_SENSORS_BACKGROUND":
                return context.getString(R.string.common_permission_body_sensors);

            // Android 11 (R) and later use the api30 string; earlier versions use the api29
            // string.
            case "android.permission.ACTIVITY_RECOGNITION":
                // 运动和健康
                return context.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.common_permission_activity_recognition_api30 :
                        R.string.common_permission_activity_recognition_api29);

            // The legacy storage permissions share one label, separate from the Android 13 media
            // labels below.
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return context.getString(R.string.common_permission_storage);

            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
                return context.getString(R.string.common_permission_image_and_video);

            case "android.permission.READ_MEDIA_AUDIO":
                return context.getString(R.string.common_permission_music_and_audio);

            case "android.permission.ACCESS_MEDIA_LOCATION":
                return context.getString(R.string.common_permission_access_media_location);

            case "android.permission.SYSTEM_ALERT_WINDOW":
                // 出现在其他应用的上层
                return context.getString(R.string.common_permission_display_over_other_apps);

            case "android.permission.REQUEST_INSTALL_PACKAGES":
                // 安装应用程序
                return context.getString(R.string.common_permission_install_unknown_apps);

            case "android.permission.PACKAGE_USAGE_STATS":
                return context.getString(R.string.common_permission_apps_with_usage_access);

            // This is the legacy name that permissionForNotification returns before Android 13.
            case "android.permission.NOTIFICATION_SERVICE":
                // 允许通知
                return context.getString(R.string.common_permission_allow_notifications);

            case "android.permission.MANAGE_EXTERNAL_STORAGE":
                return context.getString(R.string.common_permission_all_file_access);

            case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS":
                return context.getString(R.string.common_permission_ignore_battery_optimize);

            case "android.permission.SCHEDULE_EXACT_ALARM":
                return context.getString(R.string.common_permission_alarms_reminders);

            case "android.permission.PICTURE_IN_PICTURE":
                return context.getString(R.string.common_permission_picture_in_picture);

            case "android.permission.ACCESS_NOTIFICATION_POLICY":
                // 勿打扰权限
                return context.getString(R.string.common_permission_do_not_disturb_access);

            case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE":
                return context.getString(R.string.common_permission_allow_notifications_access);

            case "android.permission.BIND_VPN_SERVICE":
                return context.getString(R.string.common_permission_vpn);

            case "android.permission.WRITE_SETTINGS":
                // 修改系统设置
                return context.getString(R.string.common_permission_modify_system_settings);

            case "com.android.permission.GET_INSTALLED_APPS":
                return context.getString(R.string.common_permission_get_installed_apps);

            // The three Bluetooth permissions and NEARBY_WIFI_DEVICES all map to a single
            // nearby-devices label.
            case "android.permission.BLUETOOTH_SCAN":
            case "android.permission.BLUETOOTH_ADVERTISE":
            case "android.permission.BLUETOOTH_CONNECT":
            case "android.permission.NEARBY_WIFI_DEVICES":
                return context.getString(R.string.common_permission_nearby_devices);

            case "android.permission.READ_SMS":
            case "android.permission.SEND_SMS":
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.RECEIVE_MMS":
            case "android.permission.RECEIVE_SMS":
                return context.getString(R.string.common_permission_sms);

            case "android.permission.POST_NOTIFICATIONS":
                return context.getString(R.string.common_permission_post_notifications);

            // The empty string marks an unknown permission; permissionsToNames filters on it.
            default:
                return "";
        }
    }

    /**
     * Covers fewer permissions than permissionToName: calendar, contacts, SMS and call log, for
     * instance, fall to the empty default, and a null permission throws.
     */
    public static String permissionDesc(Context context, String permission) {
        switch (permission) {
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.READ_PHONE_NUMBERS":
                return context.getString(R.string.permission_warning_phone);
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                return context.getString(R.string.permission_warning_location);
            case "android.permission.RECORD_AUDIO":
                return context.getString(R.string.permission_warning_microphone);
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return context.getString(R.string.permission_warning_storage);
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return context.getString(R.string.permission_warning_window);
            case "android.permission.CAMERA":
                return context.getString(R.string.permission_warning_camera);
            case "android.permission.POST_NOTIFICATIONS":
            case "android.permission.NOTIFICATION_SERVICE":
                return context.getString(R.string.permission_warning_notification);
            default:
                return "";
        }
    }

    /**
     * Every path loads a drawable; unlisted permissions, such as SMS or call-log ones, get the
     * generic warning icon. Unlike permissionToName, the phone group here never includes the
     * call-log permissions.
     */
    public static Drawable permissionIcon(Context context, String permission) {
        Drawable icon;
        switch (permission) {
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.READ_PHONE_NUMBERS":
            case "android.permission.CALL_PHONE":
            case "android.permission.ANSWER_PHONE_CALLS":
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
                icon = ContextCompat.getDrawable(context, R.drawable.icon_permission_phone);
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                icon = ContextCompat.getDrawable(context, R.drawable.icon_permission_location);
                break;
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                icon = ContextCompat.getDrawable(context, R.drawable.icon_permission_storage);
                break;
            case "android.permission.CAMERA":
                icon = ContextCompat.getDrawable(context, R.drawable.icon_permission_camera);
                break;
            case "android.permission.RECORD_AUDIO":
                icon = ContextCompat.getDrawable(context, R.drawable.icon_permission_microphone);
                break;
            default:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_permission_warning);
                break;
        }
        return icon;
    }
}
