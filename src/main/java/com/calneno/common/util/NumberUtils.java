package com.calneno.common.util;

public final class NumberUtils {

    private NumberUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The int in value (trimmed), or defaultValue when value is null or no int.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // trim lets " 42 " give 42. "4.2" or values beyond the int range give defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
