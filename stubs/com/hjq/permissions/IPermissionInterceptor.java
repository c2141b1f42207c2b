// Small replacement for XXPermissions (com.hjq.permissions, not served): the interceptor every
// request goes through. The defaults run the platform request and hand the result to the callback;
// an app overrides them to show its own dialogs around the request.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {

    /**
     * Starts the request (the system prompt, or the settings page of a special permission).
     */
    default void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        PermissionFragment.launch(activity, allPermissions, this, callback);
    }

    /**
     * Some or all permissions were granted.
     */
    default void grantedPermissionRequest(Activity activity, List<String> allPermissions, List<String> grantedPermissions,
                                          boolean all, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onGranted(grantedPermissions, all);
        }
    }

    /**
     * Some permissions were denied; never is true when some of them are denied for good.
     */
    default void deniedPermissionRequest(Activity activity, List<String> allPermissions, List<String> deniedPermissions,
                                         boolean never, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onDenied(deniedPermissions, never);
        }
    }

    /**
     * The request is over; skipRequest is true when everything was already granted and nothing was asked.
     */
    default void finishPermissionRequest(Activity activity, List<String> allPermissions, boolean skipRequest,
                                         OnPermissionCallback callback) {
    }
}
