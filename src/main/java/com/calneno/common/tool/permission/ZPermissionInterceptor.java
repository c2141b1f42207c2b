/*
 * A configurable PermissionInterceptor whose setters store an optional warning icon, title and
 * message, a dialog title and message, and a launch flag, each returning this for chaining. The
 * final getters return the stored value when one is set and otherwise fall back to the superclass
 * text or icon. The flag decides whether launching a request goes through showDialogForRequest or
 * straight to the inherited launch.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * description :增加设置提示icon,提示title,提示内容的方法
 */

public class ZPermissionInterceptor extends PermissionInterceptor {

    /**
     * Each of these stays null until its setter is called; null, not an empty value, is what makes
     * the matching getter below use the inherited default.
     */
    private Drawable warningIcon;
    private String warningTitle;
    private String warningMessage;

    /**
     * 设置提示icon
     */
    public ZPermissionInterceptor warningIcon(Drawable warningIcon) {
        this.warningIcon = warningIcon;
        return this;
    }

    /**
     * 设置提示title
     */
    public ZPermissionInterceptor warningTitle(String warningTitle) {
        this.warningTitle = warningTitle;
        return this;
    }

    /**
     * 设置提示内容
     */
    public ZPermissionInterceptor warningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
        return this;
    }

    private String dialogTitle;
    private String dialogMessage;

    /**
     * 设置Dialog提示title
     */
    public ZPermissionInterceptor dialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    /**
     * 设置Dialog提示内容
     */
    public ZPermissionInterceptor dialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
        return this;
    }


    /**
     * Defaults to false, so unless the setter is called, requests launch directly.
     */
    private boolean showDialogBeforeLaunch;//是否在请求权限前显示Dialog

    /**
     * 设置是否在请求权限前显示Dialog
     */
    public ZPermissionInterceptor showDialogBeforeLaunch(boolean showDialogBeforeLaunch) {
        this.showDialogBeforeLaunch = showDialogBeforeLaunch;
        return this;
    }


    /**
     * Final, so a subclass cannot bypass the stored value; for example, after dialogTitle("x")
     * this returns "x" for any permission list.
     */
    @NonNull
    @Override
    public final CharSequence getDialogTitle(@NonNull Activity activity, @NonNull List<String> permissions) {
        return dialogTitle == null ? super.getDialogTitle(activity, permissions) : dialogTitle;
    }

    @NonNull
    @Override
    public final CharSequence getDialogMessage(@NonNull Activity activity, @NonNull List<String> permissions) {
        return dialogMessage == null ? super.getDialogMessage(activity, permissions) : dialogMessage;
    }

    /**
     * Per-permission lookups work the same way: one stored icon, title or message replaces the
     * default for every permission.
     */
    @NonNull
    @Override
    public final Drawable getWarningIcon(@NonNull Activity activity, @NonNull String permission) {
        return warningIcon == null ? super.getWarningIcon(activity, permission) : warningIcon;
    }

    @NonNull
    @Override
    public final CharSequence getWarningTitle(@NonNull Activity activity, @NonNull String permission) {
        return warningTitle == null ? super.getWarningTitle(activity, permission) : warningTitle;
    }

    @NonNull
    @Override
    public final CharSequence getWarningMessage(@NonNull Activity activity, @NonNull String permission) {
        return warningMessage == null ? super.getWarningMessage(activity, permission) : warningMessage;
    }

    /**
     * With the flag on, the request is handed to showDialogForRequest instead of the inherited
     * launch, with the same activity, permission list and callback.
     */
    @Override
    public void launchPermissionRequest(@NonNull Activity activity, @NonNull List<String> allPermissions, @Nullable OnPermissionCallback callback) {
        if (showDialogBeforeLaunch) {
            showDialogForRequest(activity, allPermissions, callback);
        } else {
            super.launchPermissionRequest(activity, allPermissions, callback);
        }
    }
}
