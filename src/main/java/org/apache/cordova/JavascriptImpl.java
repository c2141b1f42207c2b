/*
 * Exposes app state to page JavaScript and relays the page's reports. Queries such as network
 * state, language and notch height are answered straight away on the calling thread from utilities
 * and the controller's activity. Reports are posted to the activity's UI thread before the web
 * view, its ClientInfo or the callback is touched. The callback is set after construction; a
 * report that runs before it is set still updates ClientInfo but reaches no callback.
 */
package org.apache.cordova;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calneno.common.notch.NotchHelper;
import com.calneno.common.util.LanguageUtils;
import com.calneno.common.util.NetworkUtils;

import org.apache.cordova.browser.client.ClientInfo;
import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.client.IWebViewCallback;
import org.apache.cordova.browser.controller.WebViewController;

import java.util.Locale;

/**
 * The web view's JS object window.zentafen: answers the page's questions from the app and hands the
 * page's reports on to the controller's IWebViewCallback. JS calls arrive off the UI thread.
 */
public class JavascriptImpl {
    private static final String TAG = "JavascriptImpl";
    public static final String NAME = "zentafen";

    private final WebViewController mController;
    /**
     * May be null; reports then only update ClientInfo.
     */
    private IWebViewCallback mWebClientCallback;

    public JavascriptImpl(WebViewController controller) {
        this.mController = controller;
    }

    public void setWebClientCallback(IWebViewCallback webClientCallback) {
        this.mWebClientCallback = webClientCallback;
    }

    /**
     * The JS interface name.
     */
    public String getName() {
        return NAME;
    }

    @JavascriptInterface
    public boolean networkIsAvailable() {
        return NetworkUtils.isAvailable();
    }

    @JavascriptInterface
    public String getUserLocation() {
        return null;
    }

    @JavascriptInterface
    public int getNetworkType() {
        return NetworkUtils.getNetworkType().getValue();
    }

    /**
     * 获取系统语言, 如 "en-US"
     */
    @JavascriptInterface
    public String getSystemLanguage() {
        // Uses the same language-country format as the host activity, e.g. "en-US".
        Locale locale = LanguageUtils.getLocale(mController.getActivity());
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * @param key   页面 url
     * @param name  回调方法名称
     * @param value value
     */
    @JavascriptInterface
    public void onReceiveJavascriptValue(final String key, final String name, final String value) {
        LOG.d(TAG, name + " --> " + value);
        // The web view and callback are read when the posted task runs, so a callback set after
        // the call still receives it.
        runOnUiThread(() -> {
            WebView webView = mController.getWebView();
            if (webView != null && mWebClientCallback != null) {
                mWebClientCallback.onReceiveJavascriptValue(webView, key, name, value);
            }
        });
    }

    /**
     * get document.readyState; only a report for the page the web view shows counts.
     *
     * @param key   页面 url
     * @param state 加载状态 --> loading, interactive, complete
     */
    @JavascriptInterface
    public void onReadyStateChanged(final String key, final String state) {
        LOG.d(TAG, "document.readyState --> " + state);
        // A state that H5Status.of does not recognise is dropped before any thread hop.
        final H5Status status = H5Status.of(state);
        if (status == null) {
            return;
        }
        runOnUiThread(() -> {
            WebView webView = mController.getWebView();
            // Drops reports for a page the web view no longer shows, e.g. a late "complete" from
            // the previous page after navigation.
            if (webView == null || !TextUtils.equals(webView.getUrl(), key)) {
                return;
            }
            ClientInfo clientInfo = mController.getClientInfo();
            // An error status is kept; "complete" always wins and "interactive" never downgrades
            // it: interactive then complete ends complete, and complete then a late interactive
            // stays complete.
            if (!clientInfo.isError()) {
                if (status == H5Status.COMPLETE) {
                    clientInfo.setWebStatus(ClientInfo.STATUS_COMPLETE);
                } else if (status == H5Status.INTERACTIVE && !clientInfo.isComplete()) {
                    clientInfo.setWebStatus(ClientInfo.STATUS_INTERACTIVE);
                }
            }
            // The callback is told even when ClientInfo is in the error state.
            if (mWebClientCallback != null) {
                mWebClientCallback.onReadyStateChanged(webView, key, status);
            }
        });
    }

    /**
     * @return 刘海屏高度
     */
    @JavascriptInterface
    public int getNotchHeight() {
        return NotchHelper.getNotchHeight(mController.getActivity());
    }

    private void runOnUiThread(Runnable runnable) {
        // Without an activity the runnable is dropped and nothing runs.
        Activity activity = mController.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
