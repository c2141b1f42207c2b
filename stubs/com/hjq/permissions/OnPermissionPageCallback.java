// Small replacement for XXPermissions (com.hjq.permissions, not served): the callback of the
// settings page opened by XXPermissions.startPermissionActivity.
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    /**
     * Back from the settings page with every permission granted.
     */
    void onGranted();

    /**
     * Back from the settings page with some permission still denied.
     */
    default void onDenied() {
    }
}
