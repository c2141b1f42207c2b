/*
 * Wraps android.util.Log so that every message, at each level, is written only while
 * MixPush.isDebug() returns true; otherwise all calls, including Log.e, print nothing. Each level
 * has a long and a short name with identical behavior, and the error level also has overloads that
 * pass a Throwable through.
 */
package com.calneno.push.utils;

import com.calneno.push.MixPush;

/**
 * 日志工具，以便于管理
 *
 */
public class Log {

    /**
     * MixPush.isDebug() is read on every call rather than cached in this class.
     */
    public static void verbose(String tag, String msg) {
        if (MixPush.isDebug()) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (MixPush.isDebug()) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (MixPush.isDebug()) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (MixPush.isDebug()) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (MixPush.isDebug()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (MixPush.isDebug()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (MixPush.isDebug()) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (MixPush.isDebug()) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (MixPush.isDebug()) {
            android.util.Log.e(tag, msg, t);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (MixPush.isDebug()) {
            android.util.Log.e(tag, msg, t);
        }
    }
}
