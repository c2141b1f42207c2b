/*
 * Shows a blocking rationale dialog before a runtime permission request continues, using the
 * AndPermission Rationale callback and a PermissionDialog builder.
 */
package com.calneno.common.tool.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;
import com.calneno.common.R;

import java.util.List;

public final class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
        // Converts the raw permission strings into readable names once, so the title and the
        // message both list the same names, one per line.
        List<String> permissionNames = Permission.transformText(context, data);
        String title = context.getString(R.string.common_title_tips, TextUtils.join("\n", permissionNames));
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));
        new PermissionDialog.Builder(context)
                .canCancel(false)
                .title(title)
                .message(message)
                .positive(R.string.common_setting)
                .cancel(R.string.common_cancel)
                .onClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button resumes the pending request; any other button
                        // value, including the cancel button, calls cancel so the request always
                        // ends one way or the other.
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            executor.execute();
                        } else {
                            executor.cancel();
                        }
                    }
                })
                .createDialog(true)
                .show();
    }

}
