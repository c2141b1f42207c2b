/*
 * Identifies the device's vendor ROM in two ways: by running getprop and testing whether
 * vendor-specific system properties are non-empty, and by comparing the normalized Build.BRAND
 * with fixed brand names. The OPPO and vivo checks accept either signal, while the Huawei, Xiaomi
 * and Meizu checks use the brand only. loadBuildProp separately reads build.prop from the system
 * root directory into a Properties object.
 */
package com.calneno.push.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 对不同ROM平台的识别
 *
 */
public class RomUtils {
    /**
     * Throwing keeps the class static-only even when the constructor is reached through
     * reflection.
     */
    private RomUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static final String TAG = "RomUtils";
    private static final String HUAWEI = "huawei";
    private static final String HONOR = "honor";
    private static final String XIAOMI = "xiaomi";
    private static final String MEIZU = "meizu";
    private static final String OPPO = "oppo";
    private static final String VIVO = "vivo";
    private static final String KEY_DISPLAY_ID = "ro.build.display.id";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_FLYME_PUBLISHED = "ro.flyme.published";
    private static final String KEY_FLYME_ICON = "persist.sys.use.flyme.icon";
    private static final String KEY_FLYME_FLYME = "ro.meizu.setupwizard.flyme";
    private static final String KEY_OPPO_VERSION_NAME = "ro.build.version.opporom";
    private static final String KEY_VIVO_VERSION_NAME = "ro.vivo.os.version";

    /**
     * 获取系统属性
     *
     * @param propName
     * @return
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Each call starts a getprop process and returns only the first line of its output.
            // Callers treat null and empty alike through TextUtils.isEmpty, so an unset property
            // and a failed read both count as absent.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            android.util.Log.e(TAG, "Unable to read sysprop " + propName, ex);
            // An IOException from starting or reading the process yields null; the finally block
            // still closes the reader.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    android.util.Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    /**
     * 是否是emui
     *
     * @return
     */
    public static boolean isEMUI() {
        // Either EMUI property being non-empty is enough; the second getprop runs only if the
        // first comes back empty.
        return !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION_CODE))
                || !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_API_LEVEL));
    }

    /**
     * 是否是miui
     *
     * @return
     */
    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE))
                || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    /**
     * 是否是flyme
     *
     * @return
     */
    public static boolean isFlyme() {
        String displayId = getSystemProperty(KEY_DISPLAY_ID);
        // Checks the display id for "flyme" case-insensitively first, then three Flyme properties.
        // The || chain stops at the first match, so up to four processes may start.
        return (!TextUtils.isEmpty(displayId) && displayId.toLowerCase().contains("flyme")) ||
                !TextUtils.isEmpty(getSystemProperty(KEY_FLYME_ICON)) ||
                !TextUtils.isEmpty(getSystemProperty(KEY_FLYME_PUBLISHED)) ||
                !TextUtils.isEmpty(getSystemProperty(KEY_FLYME_FLYME));
    }

    /**
     * 是否是oppo
     *
     * @return
     */
    public static boolean isOppoPhone() {
        // Checked property first, then brand: a device with the OPPO ROM property but another
        // brand still counts, as does an oppo brand without the property.
        return !TextUtils.isEmpty(getSystemProperty(KEY_OPPO_VERSION_NAME)) || isOPPO();
    }

    /**
     * 是否是vivo
     *
     * @return
     */
    public static boolean isVivoPhone() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_VIVO_VERSION_NAME)) || isVIVO();
    }

    /**
     * 是否是华为
     *
     * @return
     */
    public static boolean isHuawei() {
        // Honor devices are counted as Huawei here.
        return TextUtils.equals(getBrand(), HUAWEI) || TextUtils.equals(getBrand(), HONOR);
    }

    /**
     * 是否是小米
     *
     * @return
     */
    public static boolean isXiaomi() {
        return TextUtils.equals(getBrand(), XIAOMI);
    }

    /**
     * 是否是魅族
     *
     * @return
     */
    public static boolean isMeizu() {
        return TextUtils.equals(getBrand(), MEIZU);
    }

    /**
     * 是否是OPPO
     *
     * @return
     */
    public static boolean isOPPO() {
        return TextUtils.equals(getBrand(), OPPO);
    }

    /**
     * 是否是VIVO
     *
     * @return
     */
    public static boolean isVIVO() {
        return TextUtils.equals(getBrand(), VIVO);
    }

    private static String getBrand() {
        // Removing spaces and lowercasing turns a brand such as "HUAWEI" into "huawei" so it
        // matches the constant; a brand containing spaces is compared with them removed.
        return Build.BRAND.replace(" ", "").toLowerCase();
    }

    /**
     * 获取 build.prop 文件内容.
     *
     * @return The content of the build.prop file.
     */
    public static Properties loadBuildProp() {
        // Environment.getRootDirectory() is the system partition root, so this reads its
        // build.prop; the method never returns null.
        Properties properties = new Properties();
        FileInputStream input = null;
        try {
            // The stream is closed in finally; on failure the returned Properties is simply empty.
            input = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(input);
        } catch (IOException e) {
            android.util.Log.e(TAG, "load [build.prop] failed", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    android.util.Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return properties;
    }

}
