/*
 * Wraps the system wall-clock time, in milliseconds since the Unix epoch.
 */
package com.calneno.common.util;

public final class DateUtils {

    private DateUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
