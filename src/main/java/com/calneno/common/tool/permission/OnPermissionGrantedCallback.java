/*
 * Grant callback whose default onGranted forwards to onAllGranted only when every requested
 * permission was granted.
 */
package com.calneno.common.tool.permission;

import java.util.List;

public interface OnPermissionGrantedCallback {
    default void onGranted(List<String> permissions, boolean all) {
        if (all) {
            onAllGranted(permissions);
        }
    }

    void onAllGranted(List<String> permissions);

}
