/*
 * Supplies the default icon, title and message for a permission warning, each looked up from
 * PermissionUtils for that single permission.
 */
package com.calneno.common.tool.permission.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.calneno.common.R;
import com.calneno.common.tool.permission.PermissionUtils;

/**
 * description :权限警告界面，相关资源回调接口
 */

public interface IPermissionWarningCallback {
    /**
     * 警告图标
     */
    default Drawable getWarningIcon(Activity activity, String permission) {
        return PermissionUtils.permissionIcon(activity,permission);
    }

    /**
     * 警告标题
     */
    default CharSequence getWarningTitle(Activity activity,String permission) {
        // Formats the permission_warning string resource with the permission's display name from
        // PermissionUtils.
        return activity.getString(R.string.permission_warning,PermissionUtils.permissionToName(activity,permission));
    }

    /**
     * 警告说明信息
     */
    default CharSequence getWarningMessage(Activity activity,String permission) {
        return PermissionUtils.permissionDesc(activity,permission);
    }
}
