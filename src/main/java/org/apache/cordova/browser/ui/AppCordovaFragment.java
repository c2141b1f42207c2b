/*
 * Fragment version of the Cordova web callback base. Page, title, progress, error and ready-state
 * events become calls that switch the controller between its loading, content and error views, and
 * a WebViewLoader is built once the controller exists. Unlike the activity, back handling only
 * reports whether the controller consumed the press. Ready-state changes also report full progress
 * shortly after showing content.
 */
package org.apache.cordova.browser.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.client.IWebViewCallback;
import org.apache.cordova.browser.client.WebClientCallback;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.loader.WebViewLoader;
import org.apache.cordova.util.AppUrlUtils;

public abstract class AppCordovaFragment<C extends LCEWebViewController> extends BaseCordovaFragment<C>
        implements IWebViewCallback {
    /**
     * Last title reported by the web view; getPageTitle returns it unless the client is in an
     * error state, when the base title is used.
     */
    protected String mWebTitle;
    protected WebViewLoader mWebViewLoader;

    @Override
    public CharSequence getPageTitle(Context context) {
        if (!mCordovaController.getClientInfo().isError()) {
            return mWebTitle;
        }
        return super.getPageTitle(context);
    }

    @Override
    public void onControllerCreated(Bundle savedInstanceState) {
        super.onControllerCreated(savedInstanceState);
        if (mCordovaController != null) {
            // Prefers the stored mActivity and falls back to getActivity when it is not yet set.
            mWebViewLoader = new WebViewLoader(mActivity != null ? mActivity : getActivity(), mCordovaController);
        }
    }

    @Override
    public void onPageResume(boolean isPageStart) {
        super.onPageResume(isPageStart);
        if (mCordovaController != null) {
            mCordovaController.onPageResume(isPageStart);
            // isPageStart false means a return to a page that has already started. Only then, and
            // only if the browser info asks for it, is the page reloaded.
            if (!isPageStart && mBrowserInfo != null && mBrowserInfo.shouldRefreshOnResume()) {
                mCordovaController.reload();
            }
        }
    }

    @Override
    public void onNewPage(WebView webView, String url) {
        if (mCordovaController != null) {
            // Records from the new URL whether the previous page should refresh, before the
            // controller is told of the new page.
            mCordovaController.getClientInfo()
                    .setShouldRefreshPreviousPage(AppUrlUtils.shouldRefreshPreviousPage(url));

            mCordovaController.onNewPage(webView, url);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // The title is stored even without a controller, and its arrival alone hides the loading
        // view.
        mWebTitle = title;
        if (mCordovaController != null) {
            mCordovaController.hideLoadingView();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (mCordovaController != null) {
            mCordovaController.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        // Without a controller this returns false; otherwise a new WebClientCallback is built for
        // each request and its answer is returned.
        return mCordovaController != null
                && new WebClientCallback(mCordovaController)
                .openFileChooser(filePathCallback, acceptType, capture);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        return mCordovaController != null
                && new WebClientCallback(mCordovaController)
                .onShowFileChooser(webView, filePathCallback);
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
        if (mCordovaController != null) {
            mCordovaController.showLoadingView();
        }
    }

    @Override
    public void onResetUI(WebView webView, String url) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (mCordovaController != null) {
            // Content is revealed only once the client reports the page can interact, but the
            // loading view is hidden either way.
            if (mCordovaController.getClientInfo().canInteractive()) {
                mCordovaController.showContentView();
            }
            mCordovaController.hideLoadingView();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, final String description, final String failingUrl) {
        if (mCordovaController != null) {
            mCordovaController.showErrorView();
        }
    }

    @Override
    public void onReceiveJavascriptValue(WebView webView, String url, String key, String value) {
    }

    @Override
    public void onReadyStateChanged(WebView webView, String url, H5Status readyState) {
        // Any state other than LOADING counts as ready. Posting through mActivity requires it to
        // be set when the state arrives, and keeps the view changes on the main thread.
        if (mCordovaController != null && readyState != H5Status.LOADING) {
            mActivity.runOnUiThread(() -> {
                mCordovaController.showContentView();
                mCordovaController.hideLoadingView();
                // 200 ms later progress is reported as 100, so the controller sees a complete load
                // even if the web view never reported it.
                webView.postDelayed(() -> onProgressChanged(webView, 100), 200);
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns whether the controller consumed the press; the host decides what to do when it
        // did not.
        return mCordovaController != null && mCordovaController.onBackPressed();
    }
}
