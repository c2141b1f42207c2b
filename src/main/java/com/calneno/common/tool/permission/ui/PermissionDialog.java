/*
 * An AlertDialog for explaining permissions or sending the user to settings, built only through
 * its Builder. The Builder collects the title, message, button string resources and a single click
 * listener. create applies them to a new dialog. Each button is added only when its resource is
 * set. Both buttons pass their DialogInterface button constant to the same listener.
 */
package com.calneno.common.tool.permission.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * 权限说明/去设置 弹窗
 * <p>
 * The positive button reports {@link DialogInterface#BUTTON_POSITIVE} (-1) to the click listener and
 * the cancel button {@link DialogInterface#BUTTON_NEGATIVE}; both close the dialog.
 */
public class PermissionDialog extends AlertDialog {

    /**
     * Protected, so callers go through Builder.create.
     */
    protected PermissionDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Cancelable unless told otherwise; the same flag also controls closing on an outside
         * touch.
         */
        private boolean cancelable = true;
        private CharSequence title;
        private CharSequence message;
        /**
         * String resource ids; 0 means no button of that kind.
         */
        private int positiveRes;
        private int cancelRes;
        private DialogInterface.OnClickListener onClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder positive(int textRes) {
            this.positiveRes = textRes;
            return this;
        }

        public Builder cancel(int textRes) {
            this.cancelRes = textRes;
            return this;
        }

        public Builder onClickListener(DialogInterface.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public PermissionDialog create() {
            PermissionDialog dialog = new PermissionDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            // An outside touch closes the dialog exactly when back-press cancelling is allowed.
            dialog.setCanceledOnTouchOutside(cancelable);
            // The wrapper reads the Builder's listener field at click time. A null listener is
            // allowed, and a listener set on the Builder after create still receives clicks.
            DialogInterface.OnClickListener listener = (d, which) -> {
                if (onClickListener != null) {
                    onClickListener.onClick(d, which);
                }
            };
            // The button text is resolved from the activity's resources when create runs.
            if (positiveRes != 0) {
                dialog.setButton(BUTTON_POSITIVE, activity.getString(positiveRes), listener);
            }
            if (cancelRes != 0) {
                dialog.setButton(BUTTON_NEGATIVE, activity.getString(cancelRes), listener);
            }
            return dialog;
        }
    }
}
