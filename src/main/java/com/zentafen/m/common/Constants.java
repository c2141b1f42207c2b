/*
 * Shared string keys and the settings for the "rce" route scheme, on top of the constants of the
 * common library that this class extends.
 */
package com.zentafen.m.common;

public class Constants implements com.calneno.common.Constants {

    public static final String RCE = "rce";

    /**
     * 路由器 rce 配置
     */
    public static final String APP_SCHEME = "zzcrce";
    public static final String APP_HOST_FOR_ROUTE = "native.to";
    public static final String APP_SCHEME_WITH_SLASH = "zzcrce://";

    /**
     * BrowserFragment uses this same key as a literal for its load-immediately argument.
     */
    public static final String PARAM_LOAD_IMMEDIATELY = "param_load_immediately_after_inited";
}
