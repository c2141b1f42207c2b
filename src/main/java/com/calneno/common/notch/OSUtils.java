/*
 * Detects the phone's ROM by reading system properties through reflection on the hidden
 * SystemProperties class. Any read failure yields an empty string, so each check then reports
 * false. OPPO and vivo also fall back to Build.MANUFACTURER.
 */
package com.calneno.common.notch;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 描述：系统（ROM）判断
 */
public class OSUtils {

    /**
     * The system property's value, or "" when it is unset or cannot be read.
     */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is looked up by name at run time.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The "" default covers an unset key, so callers only need to test for empty.
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Throwable e) {
            // Throwable is caught so that a missing class, a missing method or a refused call all
            // end as "", not as a crash.
            return "";
        }
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * True if either the ROM property is set or the manufacturer is "oppo" in any letter case.
     */
    public static boolean isOppo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))
                || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))
                || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
