/*
 * Debounces clicks through one static timestamp shared by every caller.
 */
package com.calneno.common.idcardcamera.utils;

import com.calneno.common.util.DateUtils;

/**
 * 描述：防快速点击
 */
public class ClickUtils {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    public static boolean isFastClick(long intervalTime) {
        long time = DateUtils.currentTimeMillis();
        // A rejected click keeps the old time, so with 1000 ms, clicks at t, t+600 and t+1100 give
        // false, true, false.
        if (time - lastClickTime < intervalTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
