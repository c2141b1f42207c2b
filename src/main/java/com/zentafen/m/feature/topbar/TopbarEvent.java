package com.zentafen.m.feature.topbar;

import org.apache.cordova.CordovaWebView;

/**
 * The page's search-bar style top bar (base_SetSearchBarState): the top bar fades in while the web
 * view scrolls from startOffset to endOffset (dp), up to maxAlpha.
 */
public class TopbarEvent {
    /**
     * The web view this bar state belongs to. It is fixed at creation.
     */
    private final String webViewId;
    private String title;
    /**
     * Background image URL of the top bar.
     */
    private String url;
    /**
     * startOffset and endOffset are scroll positions in dp. Below startOffset the bar has not
     * started to appear.
     */
    private double startOffset;
    private double endOffset;
    /**
     * Defaults to fully opaque when the page sets no maximum.
     */
    private float maxAlpha = 1f;
    /**
     * Null until set. The offsets refer to this web view's scrolling.
     */
    private CordovaWebView cordovaWebView;

    public TopbarEvent(String webViewId) {
        this.webViewId = webViewId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(double startOffset) {
        this.startOffset = startOffset;
    }

    public double getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(double endOffset) {
        this.endOffset = endOffset;
    }

    public float getMaxAlpha() {
        return maxAlpha;
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        this.cordovaWebView = cordovaWebView;
    }
}
