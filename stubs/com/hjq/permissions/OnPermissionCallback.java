// Small replacement for XXPermissions (com.hjq.permissions, not served): the result callback of
// a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * Some or all of the requested permissions were granted.
     *
     * @param permissions the granted permissions
     * @param all         true when every requested permission was granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Some of the requested permissions were denied.
     *
     * @param permissions the denied permissions
     * @param never       true when the user denied some of them for good (the system no longer asks)
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
