package com.zentafen.m.feature.browser;

public interface ZZCJavascriptInterface {

    boolean networkIsAvailable();

    String getUserLocation();

    int getNetworkType();

    /**
     * 获取系统语言, 如 "en-US"
     *
     * @return 语言
     */
    String getSystemLanguage();

    /**
     * @param name  回调方法名称
     * @param key   接口名称
     * @param value value
     */
    void onReceiveJavascriptValue(String key, String name, String value);

    /**
     * url must equal the current page url exactly, or the state is ignored.
     */
    void onReadyStateChanged(String url, String state);

    /**
     *
     * @return 刘海屏高度
     */
    int getNotchHeight();
}
