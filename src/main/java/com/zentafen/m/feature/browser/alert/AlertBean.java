/*
 * Serializable data for an alert popup and its cached history; an alert counts as available only
 * when its url is non-empty.
 */
package com.zentafen.m.feature.browser.alert;

import android.text.TextUtils;

import java.io.Serializable;

public class AlertBean implements Serializable {
    public boolean showPopup; //是否显示弹出框
    public String iconUrl; //图标Url
    public String url; //链接Url
    public long lastPopupTime; //上次弹出的时间
    public String historyData; //上次浏览的数据缓存
    public String appActivityToken;

    /**
     * 是否有可显示的 Alert
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(url);
    }

}
