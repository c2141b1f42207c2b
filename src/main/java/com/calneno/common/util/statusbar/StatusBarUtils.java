package com.calneno.common.util.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

/**
 * Status bar colour, icon colour and height.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Dark (true) or light status bar icons.
     *
     * @return false where the system cannot switch the icon colour (below Android 6)
     */
    public static boolean setStatusBarDarkIcon(Activity activity, boolean dark) {
        // Returns before touching the window when there is no activity or the system is below
        // Android 6.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // Read-modify-write, so other system UI flags already on the window, such as the
        // fullscreen layout, survive.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            // The light-status-bar flag is what makes the system draw dark icons.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

    /**
     * Colours the status bar with color darkened by alpha (0-255, see
     * {@link #calculateStatusColor(int, int)}).
     */
    public static void setColor(Activity activity, @ColorInt int color, int alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The window paints the status bar colour only with this flag, and a translucent status
        // flag would override the colour set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(calculateStatusColor(color, alpha));
    }

    /**
     * Makes the status bar transparent with the page drawn under it; needOffsetView (may be null)
     * is moved down by the status bar height, once.
     */
    public static void setTransparentForImageView(Activity activity, View needOffsetView) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // Adds to the current flags so an icon colour set earlier is kept; the layout flags let
        // the content start at the top of the screen, under the bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The tag marks a view already offset, so repeated calls do not push it down again; a view
        // whose params have no margins is left as it is.
        if (needOffsetView != null && needOffsetView.getTag(android.R.id.statusBarBackground) == null
                && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            lp.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
            needOffsetView.setTag(android.R.id.statusBarBackground, Boolean.TRUE);
        }
    }

    /**
     * Whether the page is drawn under the status bar (translucent status or a fullscreen layout).
     */
    public static boolean isTranslucent(Activity activity) {
        Window window = activity.getWindow();
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no such dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Whether color is dark: its grey level (0.299 R + 0.587 G + 0.114 B) is below level percent of
     * white. With level 50, #2871f7 (grey 106) is dark and white is not.
     */
    public static boolean isBlackColor(@ColorInt int color, int level) {
        int grey = (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
        // Integer maths: level 50 gives a threshold of 127.
        return grey < 255 * level / 100;
    }

    /**
     * color with each channel darkened by alpha/255 (alpha 0 keeps it): 0xFF808080 with 128 gives
     * 0xFF404040.
     */
    public static int calculateStatusColor(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = Math.round((color >> 16 & 0xff) * a);
        int green = Math.round((color >> 8 & 0xff) * a);
        int blue = Math.round((color & 0xff) * a);
        // The source alpha byte is kept; the mask drops the sign bits the shift brings in.
        return (color >> 24 & 0xff) << 24 | red << 16 | green << 8 | blue;
    }
}
