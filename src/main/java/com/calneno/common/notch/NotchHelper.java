/*
 * Works out a top inset height once per process and caches it in a static field; later calls
 * return the cache without looking at the context again.
 */
package com.calneno.common.notch;

import android.content.Context;
import android.os.Build;

import com.calneno.common.util.statusbar.StatusBarUtils;

/**
 * 描述：刘海屏相关信息
 */
public class NotchHelper {

    /**
     * -1 marks "not yet computed"; any computed height, including 0, is cached.
     */
    private static int mNotchHeight = -1;

    public static int getNotchHeight(Context context) {
        if (mNotchHeight != -1) {
            return mNotchHeight;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mNotchHeight = StatusBarUtils.getStatusBarHeight(context);
            return mNotchHeight;
        }

        String brand = "";
        if (OSUtils.isMiui()) {
            brand = "MIUI";
        } else if (OSUtils.isEmui()) {
            brand = "EMUI";
        } else if (OSUtils.isOppo()) {
            brand = "OPPO";
        } else if (OSUtils.isVivo()) {
            brand = "VIVO";
        }

        // Unrecognised systems, like API levels below N, fall back to the status bar height.
        if ("".equals(brand)) {
            mNotchHeight = StatusBarUtils.getStatusBarHeight(context);
            return mNotchHeight;
        }

        BaseNotch notchUtils = NotchManager.INSTANCE.getNotchHandler(brand);
        if (notchUtils == null || !notchUtils.hasNotch(context)) {
            mNotchHeight = StatusBarUtils.getStatusBarHeight(context);
        } else {
            // Index 1 of the handler's size array is the height.
            mNotchHeight = notchUtils.notchSize(context)[1];
        }
        return mNotchHeight;
    }
}
