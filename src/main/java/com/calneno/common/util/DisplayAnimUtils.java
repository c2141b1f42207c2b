package com.calneno.common.util;

import android.app.Activity;

import com.calneno.common.R;

/**
 * Activity transitions; call right after startActivity or finish.
 */
public final class DisplayAnimUtils {

    private DisplayAnimUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The new page slides up from the bottom over the current one.
     */
    public static void pluginInBottom(Activity activity) {
        // common_anim_none keeps the current page still underneath while the new one enters.
        activity.overridePendingTransition(R.anim.common_slide_in_bottom, R.anim.common_anim_none);
    }

    /**
     * The closing page slides down out of the screen.
     */
    public static void pluginOutBottom(Activity activity) {
        // The page below stays still while the closing one leaves.
        activity.overridePendingTransition(R.anim.common_anim_none, R.anim.common_slide_out_bottom);
    }

    /**
     * The closing page slides out to the right, uncovering the previous one.
     */
    public static void activityExit(Activity activity) {
        // The previous page comes back in from the left as the closing one leaves.
        activity.overridePendingTransition(R.anim.common_slide_in_left, R.anim.common_slide_out_right);
    }

    /**
     * The new page slides in from the right.
     */
    public static void slideInRight(Activity activity) {
        // The current page leaves to the left in step with the new one.
        activity.overridePendingTransition(R.anim.common_slide_in_right, R.anim.common_slide_out_left);
    }
}
