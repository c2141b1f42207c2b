/*
 * Adds a quick flag to the XXPermissions denial callback: the library's two-argument onDenied
 * forwards with quick true, and an un-overridden three-argument form falls back to the library
 * default.
 */
package com.calneno.common.tool.permission;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * description :同XXPermissions请求权限回调
 */

public interface ZPermissionCallback extends OnPermissionCallback {

    @Override
    default void onDenied(@NonNull List<String> permissions, boolean never) {
        onDenied(permissions, never, true);
    }

    default void onDenied(@NonNull List<String> permissions, boolean never, boolean quick) {
        OnPermissionCallback.super.onDenied(permissions, never);
    }
}
