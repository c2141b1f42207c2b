// Small replacement for XXPermissions (com.hjq.permissions, not served): names of the special
// permissions, which are granted on a settings page instead of the runtime prompt.
package com.hjq.permissions;

public final class Permission {

    private Permission() {
    }

    /** All files access (Android 11+) */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    /** Display over other apps */
    public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
    /** Install unknown apps */
    public static final String REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";
    /** Modify system settings */
    public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    /** Notifications (the app's notification switch) */
    public static final String NOTIFICATION_SERVICE = "android.permission.NOTIFICATION_SERVICE";
}
