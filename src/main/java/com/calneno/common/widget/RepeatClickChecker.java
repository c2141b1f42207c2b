/*
 * Decides whether a click is a repeat by remembering the hash code of the last clicked view and
 * the time of its last click in static fields shared by all callers. A click on a different view
 * is always accepted, while a click on the same view within 1000 ms counts as a repeat.
 */
package com.calneno.common.widget;

import android.view.View;

import com.calneno.common.util.DateUtils;

public class RepeatClickChecker {
    private static long clickTime;
    private static int viewHashcode;

    public static boolean invalidClick(View v) {
        long currentTime = DateUtils.currentTimeMillis();
        if (v.hashCode() != viewHashcode) {
            viewHashcode = v.hashCode();
            clickTime = currentTime;
            return false;

        } else if (currentTime - clickTime < 1000) {
            // The time is refreshed even on rejected clicks, so steady tapping stays blocked. For
            // example, clicks at 0, 800 and 1600 ms on one view reject both later clicks, since
            // each is 800 ms after the one before.
            clickTime = currentTime;
            return true;
        } else {
            clickTime = currentTime;
            return false;
        }
    }
}
