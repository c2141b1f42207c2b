/*
 * App-specific helpers on top of the shared AppUtils: network state from the application, a stored
 * host-replacement switch, channel and market checks, and status bar styling. All members are
 * static, and the private constructor throws, so the class is not meant to be instantiated.
 */
package com.zentafen.m.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zentafen.m.MainApplication;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

public class AppUtils extends com.calneno.common.util.AppUtils {
    private AppUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String TAG = "appUtils";

    /**
     * 获取设备当前网络状态
     */
    public static boolean isOnline() {
        return MainApplication.getInstance().isOnline();
    }

    /**
     * Stored through SPUtils, so the flag persists across restarts; reads default to false when it
     * was never set.
     */
    public static void setReplaceHostEnabled(boolean enable) {
        SPUtils.put("isReplaceHostEnabled", enable);
    }

    public static boolean isReplaceHostEnabled() {
        return SPUtils.getBoolean("isReplaceHostEnabled", false);
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * 判断应用渠道是否为 Google Play
     *
     * @return true 则是，否则不是
     */
    public static boolean isGooglePlay() {
        // Compares the channel name exactly, including case.
        return TextUtils.equals("GooglePlay", UmengUtils.getChannel());
    }

    /**
     * 跳转到应用市场
     */
    public static boolean goMarket(@NonNull Context context) {
        return IntentUtils.goMarket(context, context.getPackageName());

    }

    /**
     * 设置状态栏颜色
     */
    public static boolean setStatusBarColor(Activity activity) {
        // 设置状态栏图标颜色为深色
        if (StatusBarUtils.setStatusBarDarkIcon(activity, true)) {
            // Dark icons were applied, so the bar is painted white with 0 as the last argument.
            StatusBarUtils.setColor(activity, Color.WHITE, 0);
            return true;
        } else {
            // Dark icons could not be set, so the white bar is drawn with 70 instead of 0, and
            // false tells the caller the icons were not changed.
            StatusBarUtils.setColor(activity, Color.WHITE, 70);
            return false;
        }
    }

    public static int getProgressViewType() {
        return -1;
    }
}
