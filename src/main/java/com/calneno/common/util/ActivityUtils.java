package com.calneno.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ActivityUtils {

    private ActivityUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * False for null; a context that wraps no Activity (the application context) is available;
     * otherwise the Activity it wraps decides.
     */
    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = getActivity(context);
        return activity == null || isAvailable(activity);
    }

    /**
     * True when the activity is neither null, finishing nor destroyed.
     */
    public static boolean isAvailable(Activity activity) {
        // isDestroyed needs API 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The Activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A plain Context that wraps nothing, such as the platform's ContextImpl, ends the
            // search.
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            // A null base ends the loop and gives null.
            Context base = ((ContextWrapper) context).getBaseContext();
            // A wrapper whose base is itself would loop forever, so stop here.
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }
}
