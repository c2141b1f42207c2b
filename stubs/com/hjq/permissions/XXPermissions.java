// Small replacement for XXPermissions (com.hjq.permissions, not served), over the platform's
// permission calls: checkSelfPermission, Activity.requestPermissions (through a headless fragment,
// PermissionFragment), shouldShowRequestPermissionRationale and the settings pages. It has the
// members the app calls: with(..).permission(..).interceptor(..).unchecked().request(..), the global
// interceptor, isGranted, isPermanentDenied, isSpecial, getDenied and startPermissionActivity.
package com.hjq.permissions;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    /** The interceptor used by requests that set none of their own */
    private static IPermissionInterceptor sInterceptor;

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();
    private IPermissionInterceptor mInterceptor;
    /** When on, a debuggable app is told about permissions its manifest does not declare */
    private boolean mCheckMode = true;

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(List<String> permissions) {
        if (permissions == null) {
            return this;
        }
        for (String permission : permissions) {
            if (permission != null && !mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    /**
     * Turns off the manifest check for this request.
     */
    public XXPermissions unchecked() {
        mCheckMode = false;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        Activity activity = findActivity(mContext);
        if (activity == null) {
            throw new IllegalArgumentException("The context of a permission request must be an Activity");
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (mCheckMode) {
            checkManifest(activity, mPermissions);
        }
        IPermissionInterceptor interceptor = mInterceptor;
        if (interceptor == null) {
            interceptor = sInterceptor != null ? sInterceptor : new IPermissionInterceptor() {
            };
        }
        List<String> permissions = new ArrayList<>(mPermissions);
        if (isGranted(activity, permissions)) {
            // Nothing to ask: report the grant at once
            interceptor.grantedPermissionRequest(activity, permissions, permissions, true, callback);
            interceptor.finishPermissionRequest(activity, permissions, true, callback);
            return;
        }
        interceptor.launchPermissionRequest(activity, permissions, callback);
    }

    public static void setInterceptor(IPermissionInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static IPermissionInterceptor getInterceptor() {
        return sInterceptor;
    }

    public static boolean isGranted(Context context, String... permissions) {
        return isGranted(context, Arrays.asList(permissions));
    }

    public static boolean isGranted(Context context, String[]... permissions) {
        return isGranted(context, flatten(permissions));
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static boolean isGranted(Context context, String permission) {
        switch (permission) {
            case Permission.MANAGE_EXTERNAL_STORAGE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return Environment.isExternalStorageManager();
                }
                return isGranted(context, "android.permission.READ_EXTERNAL_STORAGE")
                        && isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            case Permission.SYSTEM_ALERT_WINDOW:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
            case Permission.REQUEST_INSTALL_PACKAGES:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
            case Permission.WRITE_SETTINGS:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
            case Permission.NOTIFICATION_SERVICE:
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager == null || manager.areNotificationsEnabled();
            default:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Whether the permission is granted on a settings page instead of the runtime prompt.
     */
    public static boolean isSpecial(String permission) {
        // Only these five count as special here; XXPermissions also treats others, such as
        // PACKAGE_USAGE_STATS, as special.
        switch (permission) {
            case Permission.MANAGE_EXTERNAL_STORAGE:
            case Permission.SYSTEM_ALERT_WINDOW:
            case Permission.REQUEST_INSTALL_PACKAGES:
            case Permission.WRITE_SETTINGS:
            case Permission.NOTIFICATION_SERVICE:
                return true;
            default:
                return false;
        }
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean isPermanentDenied(Activity activity, String... permissions) {
        return isPermanentDenied(activity, Arrays.asList(permissions));
    }

    public static boolean isPermanentDenied(Activity activity, String[]... permissions) {
        return isPermanentDenied(activity, flatten(permissions));
    }

    /**
     * True when one of the runtime permissions is denied and the system will no longer show its
     * prompt (no rationale to show). A special permission can always be granted on its page.
     */
    public static boolean isPermanentDenied(Activity activity, List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            if (isSpecial(permission) || isGranted(activity, permission)) {
                continue;
            }
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the settings page of the permissions (the special permission's own page, or the app's
     * details page) and reports on return whether they are all granted.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment.launchPage(activity, permissions, callback);
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static List<String> flatten(String[]... permissions) {
        List<String> list = new ArrayList<>();
        for (String[] group : permissions) {
            list.addAll(Arrays.asList(group));
        }
        return list;
    }

    /**
     * In a debuggable app a runtime permission that the manifest does not declare can never be
     * granted: say so at once instead of letting the request fail silently.
     */
    private static void checkManifest(Context context, List<String> permissions) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                declared.addAll(Arrays.asList(packageInfo.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        for (String permission : permissions) {
            if (!Permission.NOTIFICATION_SERVICE.equals(permission) && !declared.contains(permission)) {
                throw new IllegalStateException("Please declare " + permission + " in AndroidManifest.xml");
            }
        }
    }
}
