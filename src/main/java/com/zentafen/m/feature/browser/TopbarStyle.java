/*
 * Holds the colours for a browser top bar, where style is parsed as an integer colour and white is
 * the default background. needWhiteResource stores the parsed colour in bgColor and reports
 * whether it differs from white.
 */
package com.zentafen.m.feature.browser;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.Utils;
import com.calneno.rce.R;

public class TopbarStyle {
    public static final String STYLE_BLUE = "blue";

    public String style;

    public int bgColor = Color.WHITE;
    public int tvColor;
    public int tvColor2;
    public ColorStateList ivColor;

    public boolean needWhiteResource() {
        // Has a side effect: it overwrites bgColor on every call. A null or unparsable style falls
        // back to white, so the method returns false.
        bgColor = NumberUtils.parseInt(style, Color.WHITE);
        return bgColor != Color.WHITE;
    }

    public boolean isDefault() {
        return TextUtils.isEmpty(style);
    }

    public static int blueColor() {
        return ContextCompat.getColor(Utils.getContext(), R.color.zzc_blue_2871f7);
    }

    public static String blue() {
        // The colour int is returned as a decimal string, so it can be set as style and parsed
        // back by needWhiteResource, which then returns true.
        return String.valueOf(blueColor());
    }
}
