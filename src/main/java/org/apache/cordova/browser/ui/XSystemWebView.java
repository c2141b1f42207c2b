/*
 * Extends Cordova's SystemWebView so that network page loads carry a stored header map and every
 * scroll change reaches one listener. Both loadUrl overloads use the stored headers only when the
 * map is non-empty and the URL is http or https. Other URLs, such as javascript: ones, go through
 * untouched. The map is read at each load, so setHeaders affects only loads that come after it.
 */
package org.apache.cordova.browser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.URLUtil;

import org.apache.cordova.engine.SystemWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Cordova's web view with request headers added to every page it loads and a scroll listener.
 */
public class XSystemWebView extends SystemWebView {

    public interface OnScrollChangeListener {
        void onScrollChange(XSystemWebView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private Map<String, String> mHeaders;
    private OnScrollChangeListener mOnScrollChangeListener;

    public XSystemWebView(Context context) {
        super(context);
    }

    public XSystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Headers sent with each page (http/https) the web view loads from now on.
     */
    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    @Override
    public void loadUrl(String url) {
        if (mHeaders != null && !mHeaders.isEmpty() && URLUtil.isNetworkUrl(url)) {
            super.loadUrl(url, mHeaders);
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Caller headers are copied over a copy of the stored ones, so on a shared name the
        // caller's value wins. mHeaders itself is left as it was. Without stored headers, or for a
        // non-network URL, the caller's map goes through as given, even if null.
        if (mHeaders != null && !mHeaders.isEmpty() && URLUtil.isNetworkUrl(url)) {
            Map<String, String> headers = new HashMap<>(mHeaders);
            if (additionalHttpHeaders != null) {
                headers.putAll(additionalHttpHeaders);
            }
            additionalHttpHeaders = headers;
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is kept. Setting null stops the callbacks, and the web view's own
        // scroll handling has already run by then.
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
