/*
 * Process-wide holder of the app's relative storage root directory. It is reached through a lazily
 * created singleton, and the value can be replaced at runtime with setAppRootDir.
 */
package com.calneno.common;

import java.io.File;

public class CommonManager {

    /**
     * Volatile, so the double-checked lock in getInstance cannot publish a partly constructed
     * instance to another thread.
     */
    private volatile static CommonManager sInstance;
    private String appRootDir = File.separator + "zentafen";

    private CommonManager() {
    }

    public static CommonManager getInstance() {
        if (sInstance == null) {
            synchronized (CommonManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 应用存储目录 (需要改为不同 渠道包而不同的目录
     *
     * @return 相对目录名，如：File.separator + "zentafen"
     */
    public String getAppRootDir() {
        return appRootDir;
    }

    /**
     * Affects every later caller of the singleton. The value is not checked, so null or an empty
     * string is stored as given.
     */
    public void setAppRootDir(String appRootDir) {
        this.appRootDir = appRootDir;
    }
}
