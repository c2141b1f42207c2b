/*
 * Detects a notch from a system property equal to "1" and reports the status bar height as the
 * notch height, leaving the width at 0.
 */
package com.calneno.common.notch;

import android.content.Context;

import com.calneno.common.util.statusbar.StatusBarUtils;

/**
 * 描述：小米刘海屏
 */
public class MiNotch extends BaseNotch {

    @Override
    public String systemName() {
        return "MIUI";
    }

    @Override
    public boolean hasNotch(Context context) {
        return OSUtils.getSystemProperty("ro.miui.notch").equals("1");
    }

    @Override
    public int[] notchSize(Context context) {
        int[] ret = {0, 0};
        ret[1] = StatusBarUtils.getStatusBarHeight(context);
        return ret;
    }
}
