/*
 * Denial callback whose default onDenied forwards to onDeniedFinished only when finished is true
 * and drops every other call.
 */
package com.calneno.common.tool.permission;

import java.util.List;

public interface OnPermissionDeniedCallback {
    void onDeniedFinished(List<String> deniedList, boolean quick);

    default void onDenied(List<String> deniedList, boolean quick, boolean finished) {
        if (finished) {
            onDeniedFinished(deniedList, quick);
        }
    }
}
