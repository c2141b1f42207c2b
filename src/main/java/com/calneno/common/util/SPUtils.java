package com.calneno.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences helper. Without a name the app's default preferences file is used.
 */
public final class SPUtils {

    private SPUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static SharedPreferences getSP() {
        Context context = Utils.getContext();
        // This is the name the platform's default preferences use, so values are shared with that
        // file.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSP(String name) {
        // name is a file name; each name is a separate file.
        return Utils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        // A key stored with another type makes this throw ClassCastException.
        return getSP().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    /**
     * Stores a String, Boolean, Integer, Long, Float or Set&lt;String&gt;; any other value is stored as
     * its string form and null removes the key. Returns whether the write reached the disk.
     */
    @SuppressWarnings("unchecked")
    public static boolean put(String key, Object value) {
        SharedPreferences.Editor editor = getSP().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            // Unchecked cast: the set's elements must be Strings.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // For example, a Double is stored as text and must be read back with getString.
            editor.putString(key, String.valueOf(value));
        }
        // commit blocks until the data is on disk; remove below uses apply and returns at once.
        return editor.commit();
    }

    public static boolean contains(String key) {
        return getSP().contains(key);
    }

    public static void remove(String key) {
        // apply writes in the background and reports no result.
        getSP().edit().remove(key).apply();
    }
}
