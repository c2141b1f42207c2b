/*
 * Builds, without starting it, an intent that opens the app's notification settings. The intent
 * has no flags, so starting it from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
 */
package com.calneno.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public final class NotifyUtils {

    private NotifyUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The system page of this app's notification settings (the app details page before O).
     */
    public static Intent getIntentForNotificationSettings(Context context) {
        Intent intent;
        // From O on, the settings screen identifies the app by a package extra. Before O, the app
        // details page is addressed by a "package:" data Uri instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }
}
