/*
 * Extends Cordova's chrome client so its own handling still runs, then hands title and progress to
 * mCallback, which stays null until setCallback and is checked at each use. For file choosing the
 * callback is asked first and, when it declines, the web view gets an immediate null or Cordova's
 * chooser.
 */
package org.apache.cordova.browser.client;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * The controller's WebChromeClient: title, progress and file choosing go to the IWebViewCallback;
 * the rest (JS dialogs, geolocation, custom views) stays Cordova's.
 */
public class XWebChromeClient extends SystemWebChromeClient {
    protected final Activity mActivity;
    protected IWebViewCallback mCallback;

    public XWebChromeClient(Activity activity, SystemWebViewEngine parentEngine) {
        super(parentEngine);
        this.mActivity = activity;
    }

    public void setCallback(IWebViewCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mCallback != null) {
            mCallback.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mCallback != null) {
            mCallback.onProgressChanged(view, newProgress);
        }
    }

    /**
     * &lt;input type=file&gt; on web views before Android 5 (called by name, not an override).
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Without a callback, or when it declines, the upload is answered with null at once so the
        // web view does not wait for a file that will never come.
        if (mCallback == null || !mCallback.openFileChooser(uploadMsg, acceptType, capture)) {
            uploadMsg.onReceiveValue(null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // True means the callback now owns filePathCallback and will answer it.
        if (mCallback != null && mCallback.onShowFileChooser(webView, filePathCallback)) {
            return true;
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
