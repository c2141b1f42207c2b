package com.calneno.common.notch;

import android.content.Context;

/**
 * 描述：OPPO刘海屏
 */
public class OppoNotch extends BaseNotch {

    @Override
    public String systemName() {
        return "OPPO";
    }

    @Override
    public boolean hasNotch(Context context) {
        // OPPO declares notch screens through this system feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * A new array each call, so callers may change it; index 0 holds the width and index 1 the
     * height.
     */
    @Override
    public int[] notchSize(Context context) {
        // OPPO's notch screens share one fixed size: 324 by 80 px.
        return new int[]{324, 80};
    }
}
