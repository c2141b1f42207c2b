/*
 * Abstract contract for a per-system notch handler: its lookup key, notch detection and notch
 * size.
 */
package com.calneno.common.notch;

import android.content.Context;

/**
 * 描述：提供系统、是否刘海、刘海屏尺寸的判断抽象类
 */
public abstract class BaseNotch {

    public abstract String systemName();
    public abstract boolean hasNotch(Context context);
    public abstract int[] notchSize(Context context);

}
