package org.apache.cordova.browser.client;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * What a page host hears from its web view: the clients (XWebViewClient, XWebChromeClient) and the
 * JS interface (JavascriptImpl) hand their events on through it.
 */
public interface IWebViewCallback {

    /**
     * A link that opens a new page instead of loading in this web view.
     */
    void onNewPage(WebView webView, String url);

    void onReceivedTitle(WebView webView, String title);

    void onProgressChanged(WebView webView, int newProgress);

    /**
     * &lt;input type=file&gt; on old web views; true when the callback will be answered.
     */
    boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture);

    /**
     * &lt;input type=file&gt;; true when the callback will be answered.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback);

    /**
     * XWebViewClient calls this for every web view load error, with only the failing URL.
     */
    void onMonitorLoadError(String url);

    void onMonitorResourceTiming(String log);

    void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse);

    /**
     * Not called for empty, about:blank or javascript: URLs, which XWebViewClient skips.
     */
    void onPageStarted(WebView webView, String url);

    void onResetUI(WebView webView, String url);

    /**
     * Not called for empty or about:blank URLs; status is already COMPLETE here unless the load
     * failed.
     */
    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceiveJavascriptValue(WebView webView, String url, String key, String value);

    void onReadyStateChanged(WebView webView, String url, H5Status readyState);
}
