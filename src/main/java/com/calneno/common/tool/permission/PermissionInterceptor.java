/*
 * Hooks into XXPermissions to wrap each permission request with an explaining dialog, a warning
 * fragment and a go-to-settings dialog. launchPermissionRequest decides whether a special
 * permission needs the explaining dialog first. launchPermissionRequestReally then starts the
 * library's request and stamps mRequestTime. The library's results come back through
 * deniedPermissionRequest and grantedPermissionRequest, which close the warning fragment and, for
 * some denials, offer the settings dialog. The warning fragment gets this object as its
 * IPermissionWarningCallback, so the getWarning methods here supply its icon, title and message.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionPageCallback;
import com.hjq.permissions.XXPermissions;
import com.calneno.common.R;
import com.calneno.common.tool.permission.ui.IPermissionWarningCallback;
import com.calneno.common.tool.permission.ui.PermissionDialog;
import com.calneno.common.tool.permission.ui.PermissionWarningFragment;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionInterceptor
        implements IPermissionInterceptor, IPermissionWarningCallback {

    /**
     * Time the latest real request was launched; deniedPermissionRequest reads it to measure how
     * fast a denial came, and it is reset to 0 after each denial.
     */
    private long mRequestTime;

    @Override
    public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        // A not yet granted special permission gets an explaining dialog before the request
        boolean hasSpecialPermission = false;
        for (String permission : allPermissions) {
            if (XXPermissions.isGranted(activity, permission)) {
                continue;
            }
            // Below Android R, a missing MANAGE_EXTERNAL_STORAGE is skipped and so cannot trigger
            // the dialog by itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && TextUtils.equals("android.permission.MANAGE_EXTERNAL_STORAGE", permission)) {
                continue;
            }
            if (XXPermissions.isSpecial(permission)) {
                hasSpecialPermission = true;
                break;
            }
        }
        if (hasSpecialPermission) {
            // A subclass whose override returns false sends the request at once, without the
            // dialog.
            if (!showDialogForRequest(activity, allPermissions, callback)) {
                launchPermissionRequestReally(activity, allPermissions, callback);
            }
        } else {
            launchPermissionRequestReally(activity, allPermissions, callback);
            // The warning fragment gets the full list, granted entries included, and appears only
            // if the first entry has a warning message.
            launchPermissionWarning(activity, allPermissions);
        }
    }

    protected void launchPermissionRequestReally(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        mRequestTime = DateUtils.currentTimeMillis();
        IPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback);
    }

    public final void launchPermissionWarning(Activity activity, List<String> allDenied) {
        // Nothing is shown for a plain Activity, for an empty list, or when the first permission's
        // warning message is empty; the fragment receives a copy of the list.
        if (activity instanceof FragmentActivity) {
            String permission = allDenied.isEmpty() ? "" : allDenied.get(0);
            if (!allDenied.isEmpty() && !TextUtils.isEmpty(getWarningMessage(activity, permission))) {
                PermissionWarningFragment.launch((FragmentActivity) activity, new ArrayList<>(allDenied), this);
            }
        }
    }

    public final void finishPermissionWarning(Activity activity) {
        if (activity instanceof FragmentActivity) {
            PermissionWarningFragment.finish((FragmentActivity) activity);
        }
    }

    /**
     * The library's default denial handling is used only when the denial came at least 1000 ms
     * after the launch and every requested permission was denied. Otherwise the denial is reported
     * and the settings dialog is shown. Example: launched at 5000 and denied at 5400 gives 400 <
     * 1000, so the settings dialog appears. Two of three permissions denied at 9000 also leads
     * there, because the sizes differ. With mRequestTime already 0, the elapsed time is the whole
     * clock value, so only the size check decides.
     */
    @Override
    public void deniedPermissionRequest(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean quick, OnPermissionCallback callback) {
        // A denial right after the request or of every permission leads to the settings dialog
        if (DateUtils.currentTimeMillis() - mRequestTime >= 1000 &&
                allPermissions.size() == deniedPermissions.size()) {
            IPermissionInterceptor.super.deniedPermissionRequest(activity, allPermissions, deniedPermissions, quick, callback);
            // The warning fragment is closed here only for this branch; in the other branch the
            // settings dialog's click listener closes it.
            finishPermissionWarning(activity);
        } else {
            // A ZPermissionCallback hears this denial with finished set to false, since the
            // settings page can still end in a grant.
            if (callback instanceof ZPermissionCallback) {
                ((ZPermissionCallback) callback).onDenied(deniedPermissions, quick, false);
            } else {
                IPermissionInterceptor.super.deniedPermissionRequest(activity, allPermissions, deniedPermissions, quick, callback);
            }
            showDialogForSettings(activity, allPermissions, deniedPermissions, callback);
        }
        // Reset so that a later denial which did not pass through launchPermissionRequestReally is
        // not timed against this launch.
        mRequestTime = 0;
    }

    @Override
    public void grantedPermissionRequest(Activity activity, List<String> allPermissions, List<String> grantedPermissions, boolean all, OnPermissionCallback callback) {
        // A partial grant leaves the warning fragment in place.
        if (all) {
            finishPermissionWarning(activity);
        }
        IPermissionInterceptor.super.grantedPermissionRequest(activity, allPermissions, grantedPermissions, all, callback);
    }

    @Override
    public void finishPermissionRequest(Activity activity, List<String> allPermissions, boolean skipRequest, OnPermissionCallback callback) {
        IPermissionInterceptor.super.finishPermissionRequest(activity, allPermissions, skipRequest, callback);
    }

    /*****************************  弹窗管理  ******************************/

    @Override
    public Drawable getWarningIcon(Activity activity, String permission) {
        // These three return the IPermissionWarningCallback defaults; a subclass can override them
        // to change the warning fragment's icon, title and message.
        return IPermissionWarningCallback.super.getWarningIcon(activity, permission);
    }

    @Override
    public CharSequence getWarningTitle(Activity activity, String permission) {
        return IPermissionWarningCallback.super.getWarningTitle(activity, permission);
    }

    @Override
    public CharSequence getWarningMessage(Activity activity, String permission) {
        // launchPermissionWarning calls this for the first permission only; an empty result
        // suppresses the fragment.
        return IPermissionWarningCallback.super.getWarningMessage(activity, permission);
    }

    public CharSequence getDialogTitle(Activity activity, List<String> deniedPermissions) {
        return activity.getString(R.string.permission_title);
    }

    public CharSequence getDialogMessage(Activity activity, List<String> deniedPermissions) {
        // The names are joined with "、", and the same text fills both format arguments.
        String text = PermissionUtils.permissionsToString(activity, deniedPermissions);
        return activity.getString(R.string.permission_message2, text, text);
    }

    protected PermissionDialog.Builder buildPermissionDialog(Activity activity, List<String> deniedPermissions) {
        PermissionDialog.Builder builder = new PermissionDialog.Builder(activity);
        // Non-cancelable, with a positive and a cancel button; each caller attaches its own click
        // listener.
        return builder.cancelable(false)
                .title(getDialogTitle(activity, deniedPermissions))
                .message(getDialogMessage(activity, deniedPermissions))
                .positive(R.string.permission_denied)
                .cancel(R.string.common_cancel);
    }

    protected boolean showDialogForRequest(Activity activity,
                                           List<String> allPermissions,
                                           OnPermissionCallback callback) {
        // The dialog and the warning fragment name only the permissions that are still denied.
        List<String> deniedPermissions = XXPermissions.getDenied(activity, allPermissions);
        launchPermissionWarning(activity, deniedPermissions);
        buildPermissionDialog(activity, deniedPermissions)
                .onClickListener((dialog, which) -> {
                    finishPermissionWarning(activity);
                    // Any button other than BUTTON_POSITIVE reports the denial
                    // with quick set to false.
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        deniedPermissionRequest(activity, allPermissions, deniedPermissions, false, callback);
                    } else {
                        // The positive button starts the real request, which also stamps
                        // mRequestTime.
                        launchPermissionRequestReally(activity, allPermissions, callback);
                    }
                })
                .create()
                .show();
        // The outcome arrives later through the click listener, not through this return value.
        return true;
    }

    protected void showDialogForSettings(Activity activity,
                                         List<String> allPermissions,
                                         List<String> deniedPermissions,
                                         OnPermissionCallback callback) {
        //noinspection ConstantConditions
        if (!ActivityUtils.isAvailable(activity)) {
            // When ActivityUtils reports the activity unavailable, no dialog is shown and the
            // callback is not called.
            return;
        }
        buildPermissionDialog(activity, deniedPermissions)
                .onClickListener((dialog, which) -> {
                    finishPermissionWarning(activity);
                    // The positive button opens the permission settings page for the denied
                    // permissions; any other button reports the denial with quick set to true.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        OnPermissionPageCallback pageCallback = new OnPermissionPageCallback() {

                            @Override
                            public void onGranted() {
                                if (callback != null) {
                                    // Coming back from the settings page with everything granted
                                    // reports all permissions as granted.
                                    callback.onGranted(allPermissions, true);
                                }
                            }

                            @Override
                            public void onDenied() {
                                // If permissions are still denied, the dialog shows again with a
                                // freshly queried denied list, so the cycle repeats until the user
                                // grants or cancels.
                                showDialogForSettings(activity, allPermissions, XXPermissions.getDenied(activity, allPermissions), callback);
                            }
                        };
                        XXPermissions.startPermissionActivity(activity, deniedPermissions, pageCallback);
                    } else {
                        if (callback != null) {
                            callback.onDenied(deniedPermissions, true);
                        }
                    }
                })
                .create()
                .show();
    }
}
