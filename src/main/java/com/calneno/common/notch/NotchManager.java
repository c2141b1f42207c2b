/*
 * Enum singleton that builds one handler of each listed class at startup and indexes them by their
 * systemName key for lookup by NotchHelper.
 */
package com.calneno.common.notch;

import java.util.HashMap;

/**
 * 描述：刘海屏实现者的管理者
 */
public enum NotchManager {
    INSTANCE;

    private final HashMap<String, BaseNotch> mNotchMap = new HashMap<>();

    private static Class[] notchHandlers() {
        return new Class[]{
                HuaWeiNotch.class,
                MiNotch.class,
                OppoNotch.class,
                ViVoNotch.class
        };
    }

    public BaseNotch getNotchHandler(String brand) {
        if (brand == null || "".equals(brand)) {
            return null;
        }
        return mNotchMap.get(brand);
    }

    NotchManager() {
        Class<?>[] handlers = null;
        // INSTANCE is the only constant, so its ordinal is 0 and the map gets filled.
        if (this.ordinal() == 0) {
            handlers = notchHandlers();
        }
        if (handlers == null) {
            return;
        }
        try {
            for (Class<?> clazz : handlers) {
                BaseNotch notchUtils = (BaseNotch) clazz.newInstance();
                // An exception ends the loop, leaving only the handlers before the failing one
                // registered.
                mNotchMap.put(notchUtils.systemName(), notchUtils);
            }
        } catch (Exception e) {
        }
    }
}
