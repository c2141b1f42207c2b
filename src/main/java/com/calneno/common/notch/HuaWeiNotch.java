/*
 * Detects and measures a display notch by loading a vendor utility class by name and invoking its
 * methods through reflection. Both methods swallow every failure, logging most of them, and fall
 * back to false or a zero-filled size, so callers still get an answer on devices that lack that
 * class.
 */
package com.calneno.common.notch;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 描述：华为刘海屏
 */
public class HuaWeiNotch extends BaseNotch {

    @Override
    public String systemName() {
        return "EMUI";
    }

    @Override
    public boolean hasNotch(Context context) {
        try {
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        } catch (Throwable throwable) {
        }
        return false;
    }

    @Override
    public int[] notchSize(Context context) {
        // Returned only when any reflective step fails, giving a width and height of 0.
        int[] ret = {0, 0};
        try {
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The invoked method's array is returned as-is; NotchHelper reads index 1 as the notch
            // height.
            return (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } catch (Throwable throwable) {
        }
        return ret;
    }
}
