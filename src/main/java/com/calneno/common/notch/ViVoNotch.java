/*
 * Detects a notch by reflectively calling a feature-check method with the VIVO_NOTCH flag,
 * returning false on any failure, and reports a fixed size of 100 by 27 dp converted to pixels.
 */
package com.calneno.common.notch;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 描述：vivo刘海屏
 */
public class ViVoNotch extends BaseNotch {

    public static final int VIVO_NOTCH = 0x00000020;

    @Override
    public String systemName() {
        return "VIVO";
    }

    @Override
    public boolean hasNotch(Context context) {
        try {
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) method.invoke(ftFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVoio ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVoio NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVoio Exception");
        } catch (Throwable throwable) {
        }
        return false;
    }

    @Override
    public int[] notchSize(Context context) {

        // Both entries are overwritten below, so these zero defaults are never returned.
        int[] ret = {0, 0};

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // Rounds dp to px: at density 2.75, width 100*2.75+0.5=275.5 becomes 275 and height
        // 27*2.75+0.5=74.75 becomes 74.
        int width = (int) (100f * density + 0.5f);
        int high = (int) (27f * density + 0.5f);

        ret[0] = width;//宽度px
        ret[1] = high;//高度px
        return ret;
    }
}
