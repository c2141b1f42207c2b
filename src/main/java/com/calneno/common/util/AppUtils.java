package com.calneno.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

/**
 * App and package queries. Not final: the app's own AppUtils extends it.
 */
public class AppUtils {

    /**
     * Protected so the app's own AppUtils can extend this class. All members are static, so no
     * instance is ever needed.
     */
    protected AppUtils() {
    }

    public static int getCpuCoreCount() {
        // Processors the VM can use right now; the count may change while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The application's label, or "" if it cannot be read.
     */
    public static String getAppName() {
        Context context = Utils.getContext();
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // loadLabel gives a CharSequence, which String.valueOf turns into a String.
            return String.valueOf(info.loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName() {
        Context context = Utils.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none; callers then get "".
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(Utils.getContext()).areNotificationsEnabled();
    }

    /**
     * The package name(s) a market key stands for ("pkg" or "pkg,pkg2", the second one for
     * com.bbk.appstore). A key that is a package name stands for that package; any other key (e.g.
     * a scheme) gives null.
     */
    public static String getPackageNameByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return key.matches("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+") ? key : null;
    }

    public static boolean isInstallApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only whether the lookup throws matters; the returned info is ignored.
            Utils.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same as {@link #isInstallApp(String)}.
     */
    public static boolean isInstalled(String packageName) {
        return isInstallApp(packageName);
    }
}
