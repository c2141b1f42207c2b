/*
 * Passes the web view's events on to mController and, only when it is an LCEWebViewController,
 * drives its progress, loading, content and error views; other controllers still get new pages and
 * file choosing. Both file-chooser paths share startFileChooser, which sends a GET_CONTENT intent
 * through the controller's CordovaInterface together with an anonymous CordovaPlugin that later
 * receives the activity result and answers the web view's pending callback. Events with empty
 * bodies are ignored here.
 */
package org.apache.cordova.browser.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.controller.WebViewController;

/**
 * The controller's own callback, used when no host sets one: new pages go to the controller, the
 * loading/content/error views follow the page, and file choosing uses the system picker, whose
 * result comes back through Cordova's activity-result path.
 */
public class WebClientCallback implements IWebViewCallback {
    /**
     * Request code sent with every chooser intent; the result handlers below do not check it.
     */
    private static final int FILECHOOSER_RESULTCODE = 5173;

    /**
     * Gives new pages and the CordovaInterface; any call specific to LCEWebViewController is
     * guarded by an instanceof check.
     */
    protected final WebViewController mController;

    public WebClientCallback(WebViewController controller) {
        this.mController = controller;
    }

    @Override
    public void onNewPage(WebView webView, String url) {
        mController.onNewPage(webView, url);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Only LCE controllers show progress; for any other controller the value is dropped.
        if (mController instanceof LCEWebViewController) {
            ((LCEWebViewController) mController).onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public boolean openFileChooser(final ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        // Single-Uri path for old web views: acceptType narrows the picker's MIME type.
        return startFileChooser(acceptType, new CordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                // A cancelled picker or a missing intent gives null, e.g. RESULT_CANCELED with
                // data still yields null, so the page sees no file chosen.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                filePathCallback.onReceiveValue(result);
            }
        });
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback) {
        return startFileChooser(null, new CordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                // parseResult turns the picked data into a Uri array, or null when the result is
                // not RESULT_OK.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
        });
    }

    /**
     * True means resultHandler will answer the callback later; false means no activity could take
     * the intent and the caller must answer it.
     */
    private boolean startFileChooser(String acceptType, CordovaPlugin resultHandler) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        try {
            mController.getCordovaInterface().startActivityForResult(resultHandler, intent, FILECHOOSER_RESULTCODE);
            return true;
        } catch (ActivityNotFoundException e) {
            // On false, XWebChromeClient answers the callback itself or falls back to Cordova's
            // chooser.
            return false;
        }
    }

    @Override
    public void onMonitorLoadError(String url) {
    }

    @Override
    public void onMonitorResourceTiming(String log) {
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        // The loading view stays up until onPageFinished or a non-loading ready state hides it.
        if (mController instanceof LCEWebViewController) {
            ((LCEWebViewController) mController).showLoadingView();
        }
    }

    @Override
    public void onResetUI(WebView webView, String url) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (mController instanceof LCEWebViewController) {
            LCEWebViewController controller = (LCEWebViewController) mController;
            // An errored status fails this check, so the error view is not replaced; the loading
            // view is hidden in every case.
            if (controller.getClientInfo().canInteractive()) {
                controller.showContentView();
            }
            controller.hideLoadingView();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (mController instanceof LCEWebViewController) {
            ((LCEWebViewController) mController).showErrorView();
        }
    }

    @Override
    public void onReceiveJavascriptValue(WebView webView, String url, String key, String value) {
    }

    @Override
    public void onReadyStateChanged(WebView webView, String url, H5Status readyState) {
        // Any state other than LOADING, including null, shows the content before onPageFinished
        // arrives.
        if (readyState != H5Status.LOADING && mController instanceof LCEWebViewController) {
            ((LCEWebViewController) mController).showContentView();
            ((LCEWebViewController) mController).hideLoadingView();
        }
    }
}
