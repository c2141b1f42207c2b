/*
 * Converts dp to pixels using the system display density.
 */
package com.calneno.common.util;

import android.content.res.Resources;

public final class SizeUtils {

    private SizeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * dp to px, rounded: 3.0dp at density 2.75 gives 8px.
     */
    public static int dp2px(float dpValue) {
        return (int) (dpValue * getDensity() + 0.5f);
    }

    public static float getDensity() {
        // Resources.getSystem gives the device's density, not the density of any app-level
        // configuration override.
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
