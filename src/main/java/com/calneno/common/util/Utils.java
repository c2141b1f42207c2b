package com.calneno.common.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the static helpers of this module; whoever starts the app
 * calls {@link #init(Application)} once, before any helper is used.
 */
public final class Utils {

    private static Context sContext;

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void init(Application app) {
        // The application context outlives any activity, so holding it leaks none.
        sContext = app.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init has run; helpers calling methods on it then throw NullPointerException.
        return sContext;
    }
}
