/*
 * A thin logging front end over the Cordova LOG class: every message goes out under the ZZC_LOG
 * tag, and the level can be set by number or by name and optionally saved under that tag. init
 * derives the starting level from a flag in the Flutter shared preferences and applies it without
 * saving, while the setLogLevel overloads without isSave always save. getLogLevel maps the
 * inherited LOGLEVEL back to a name.
 */
package com.zentafen.m.utils;

import android.content.SharedPreferences;
import android.util.Log;

import com.calneno.common.util.SPUtils;

import org.apache.cordova.LOG;

/**
 * <pre>
 *          desc   : 日志相关
 *     LogUtils.init();//需要初始化
 * </pre>
 */
public class LogUtils extends LOG {
    public static final String TAG = "ZZC_LOG";

    private LogUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
    /**
     * Uses VERBOSE when the enableUmengDebug flag is set in FlutterSharedPreferences and ERROR
     * otherwise; a missing key counts as false. The flutter. key prefix matches how Flutter's
     * shared_preferences plugin stores its keys.
     */
    private static int getInitLogLevel() {
        SharedPreferences sp = SPUtils.getSP("FlutterSharedPreferences");
        boolean enableUmengDebug = sp.getBoolean("flutter.enableUmengDebug", false);
        int level;
        if (enableUmengDebug) {
            level = Log.VERBOSE;
        } else {
            level = Log.ERROR;
        }
        return level;
    }
    public static void init() {
        // Does not save, so init never overwrites a level already stored under TAG.
        setLogLevel(getInitLogLevel(), false);

    }

    /**
     * 是否允许打印调的的std log
     *
     * @return 允许 DEBUG 级别以上则返回true，否则返回false
     */
    public static boolean isLoggable() {
        // True when DEBUG messages pass the current level, as decided by LOG.isLoggable.
        return isLoggable(android.util.Log.DEBUG);
    }

    /**
     * 设置调试log级别，默认为正式发布级别（不显示debug log）
     * <p>
     * VERBOSE = 2;
     * DEBUG = 3;
     * INFO = 4;
     * WARN = 5;
     * ERROR = 6;
     * ASSERT = 7;
     *
     * @param level log level
     */
    public static void setLogLevel(int level) {
        setLogLevel(level, true);
    }

    /**
     * 设置调试log级别，默认为正式发布级别（不显示debug log）
     * <p>
     * VERBOSE = 2;
     * DEBUG = 3;
     * INFO = 4;
     * WARN = 5;
     * ERROR = 6;
     * ASSERT = 7;
     *
     * @param level log level
     */
    public static void setLogLevel(int level, boolean isSave) {
        // The saved value is the name from getLogLevel, not the number: for example, 4 is saved as
        // INFO, and an unlisted number such as 9 is saved as VERBOSE.
        LOG.setLogLevel(level);

        if (isSave) {
            SPUtils.put(TAG, getLogLevel());
        }
    }

    /**
     * 设置调试log级别，默认为正式发布级别（不显示debug log）
     *
     * @param logLevel 允许取值 VERBOSE、DEBUG、INFO、WARN、ERROR、ASSERT
     */
    public static void setLogLevel(String logLevel) {
        setLogLevel(logLevel, true);
    }

    /**
     * 设置调试log级别，默认为正式发布级别（不显示debug log）
     *
     * @param logLevel 允许取值 VERBOSE、DEBUG、INFO、WARN、ERROR、ASSERT
     */
    public static void setLogLevel(String logLevel, boolean isSave) {
        // The caller's string is saved exactly as given, whatever LOG makes of it.
        LOG.setLogLevel(logLevel);

        if (isSave) {
            SPUtils.put(TAG, logLevel);
        }
    }


    public static void v(String message) {
        LOG.v(TAG, message);
    }

    public static void d(String message) {
        LOG.d(TAG, message);
    }

    public static void i(String message) {
        LOG.i(TAG, message);
    }

    public static void w(String message) {
        LOG.w(TAG, message);
    }

    public static void e(String message) {
        LOG.e(TAG, message);
    }

    public static void v(String message, Throwable e) {
        LOG.v(TAG, message, e);
    }

    public static void d(String message, Throwable e) {
        LOG.d(TAG, message, e);
    }

    public static void i(String message, Throwable e) {
        LOG.i(TAG, message, e);
    }

    public static void w(String message, Throwable e) {
        LOG.w(TAG, message, e);
    }

    public static void e(String message, Throwable e) {
        LOG.e(TAG, message, e);
    }

    /**
     * Logs the throwable under the fixed message Exception.
     */
    public static void e(Throwable e) {
        LogUtils.e("Exception", e);
    }


    /**
     * args are passed to LOG for formatting; a call with a single Throwable argument resolves to
     * the (String, Throwable) overload instead, because Java prefers non-varargs methods.
     */
    public static void v(String message, Object... args) {
        LOG.v(TAG, message, args);
    }

    public static void d(String message, Object... args) {
        LOG.d(TAG, message, args);
    }

    public static void i(String message, Object... args) {
        LOG.i(TAG, message, args);
    }

    public static void w(String message, Object... args) {
        LOG.w(TAG, message, args);
    }


    public static void e(String message, Object... args) {
        LOG.e(TAG, message, args);
    }

    /**
     * Any level not listed, including VERBOSE itself and out-of-range values, maps to VERBOSE.
     */
    public static String getLogLevel() {
        String level;
        if (LOGLEVEL == Log.DEBUG) {
            level = "DEBUG";
        } else if (LOGLEVEL == Log.INFO) {
            level = "INFO";
        } else if (LOGLEVEL == Log.WARN) {
            level = "WARN";
        } else if (LOGLEVEL == Log.ERROR) {
            level = "ERROR";
        } else if (LOGLEVEL == Log.ASSERT) {
            level = "ASSERT";
        } else {
            level = "VERBOSE";
        }

        return level;
    }
}
