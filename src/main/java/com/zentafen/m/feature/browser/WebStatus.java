/*
 * Wraps a document.readyState value together with the activity and Cordova web view it came from,
 * so it can be posted as an event. create accepts only the three known states, loading,
 * interactive and complete. The getters and setters expose the three held values.
 */
package com.zentafen.m.feature.browser;

import android.app.Activity;
import android.text.TextUtils;

import org.apache.cordova.CordovaWebView;

/**
 * WebView 加载状态
 */
public class WebStatus {
    /**
     * 页面正在加载中
     */
    public final static String WEB_STATUS_LOADING = "loading";
    /**
     * 页面加载完成,但是还有图片加载
     */
    public final static String WEB_STATUS_INTERACTIVE = "interactive";
    /**
     * 页面完全加载完成
     */
    public final static String WEB_STATUS_COMPLETE = "complete";

    private Activity activity;
    private CordovaWebView cordovaWebView;
    private String status;

    /**
     * Construction goes through create, which rejects unknown states.
     */
    private WebStatus(Activity act, CordovaWebView webView, String status) {
        this.activity = act;
        cordovaWebView = webView;
        this.status = status;
    }

    public static WebStatus create(Activity act, CordovaWebView webView, String status) {
        WebStatus webStatus = new WebStatus(act, webView, status);
        // A state outside the three constants, such as "uninitialized" or null, makes create
        // return null instead of an instance.
        if (webStatus.isLoading() || webStatus.isInteractive() || webStatus.isComplete()) {
            return webStatus;
        }
        return null;
    }

    public boolean isLoading() {
        return TextUtils.equals(WEB_STATUS_LOADING, status);
    }

    public boolean isInteractive() {
        return TextUtils.equals(WEB_STATUS_INTERACTIVE, status);
    }

    public boolean isComplete() {
        return TextUtils.equals(WEB_STATUS_COMPLETE, status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        this.cordovaWebView = cordovaWebView;
    }
}
