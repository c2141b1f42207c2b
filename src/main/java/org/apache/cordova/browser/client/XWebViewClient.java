/*
 * Keeps one page's ClientInfo across its loads: onPageStarted sets LOADING and clears neverLoad,
 * onPageFinished sets COMPLETE unless an error was recorded, then lets WebViewLoaderQueue load its
 * next page. Both platform overloads of shouldOverrideUrlLoading feed the three-argument one,
 * where all routing happens. hasLoadCordovaJs is cleared at each page start and set when
 * shouldInterceptRequest serves cordova.js, so onPageFinished injects the script only when it was
 * not served. mCallback may be null and every use checks it.
 */
package org.apache.cordova.browser.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.tool.WXH5PayHandler;
import org.apache.cordova.util.AppUrlUtils;
import org.apache.cordova.util.CordovaUtils;
import org.apache.cordova.util.JSUtils;

/**
 * The controller's WebViewClient: keeps the ClientInfo status, routes links, serves cordova.js and
 * hands page events on to the IWebViewCallback.
 * <p>
 * Link routing: browser_open links go to another app; WeChat H5 pay keeps its page here and returns
 * to its redirect; redirects, reloads and self-open links (ZZCAppArg selfopenpage /
 * wholepageselfopen) load in this web view; any other web link and zzcrce:// open a new page
 * (IWebViewCallback.onNewPage); weixin:// and wechat:// start WeChat; other schemes follow Cordova
 * (allow-intent).
 */
public class XWebViewClient extends SystemWebViewClient {
    private static final String TAG = "XWebViewClient";

    protected final Activity mActivity;
    protected final ClientInfo mClientInfo;
    protected IWebViewCallback mCallback;

    /**
     * Created for a WeChat H5 pay url and kept across navigations until the next network url,
     * which is either its redirect or clears it.
     */
    private WXH5PayHandler mWXH5PayHandler;
    /**
     * Set in onPageStarted and never cleared, so after one whole-self-page url every later network
     * link loads in this web view.
     */
    private boolean shouldOnWholeSelfPage;
    /**
     * Per page: cleared in onPageStarted, set when shouldInterceptRequest serves cordova.js.
     */
    private boolean hasLoadCordovaJs;

    public XWebViewClient(Activity activity, SystemWebViewEngine parentEngine, ClientInfo clientInfo) {
        super(parentEngine);
        this.mActivity = activity;
        this.mClientInfo = clientInfo;
    }

    public void setWebClientCallback(IWebViewCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The old overload has no request, so redirect detection falls back to the hit-test check
        // below.
        return shouldOverrideUrlLoading(view, url, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString(), request);
    }

    /**
     * The routing; true when the web view must not load the url itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url, WebResourceRequest request) {
        // An empty url is swallowed: returning true means nothing loads.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // Consumed only when the external app really opened; otherwise the url goes on through the
        // routing below.
        if (AppUrlUtils.shouldOpenByBrowser(url) && AppUrlUtils.loadUrlByExternalApp(mActivity, url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if (URLUtil.isNetworkUrl(url)) {
            // A pay url replaces any earlier handler, and its pay() result decides whether the web
            // view loads the url itself.
            if (WXH5PayHandler.isWXH5Pay(url)) {
                mWXH5PayHandler = new WXH5PayHandler();
                return mWXH5PayHandler.pay(url);
            }
            // The first network url after a pay: if it is the pay's redirect the handler performs
            // it; in both cases the handler is dropped.
            if (mWXH5PayHandler != null) {
                if (mWXH5PayHandler.isRedirectUrl(url)) {
                    boolean result = mWXH5PayHandler.redirect();
                    mWXH5PayHandler = null;
                    return result;
                }
                mWXH5PayHandler = null;
            }

            boolean isRedirect;
            // WebResourceRequest.isRedirect exists from API 24 (N) on; below that, or with no
            // request, the hit test stands in.
            if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isRedirect = request.isRedirect();
            } else {
                // No user gesture behind the navigation: a redirect of the page being loaded
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // Example: while the page is LOADING and the hit test finds no target, the url
                // counts as a redirect and loads here; once the page is interactive or complete
                // this is false, so the link opens a new page.
                isRedirect = !mClientInfo.canInteractive()
                        && (hitTestResult == null || hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE);
            }
            // Stays in this web view for a redirect, the same url (a reload), whole-self-page mode
            // or a self-page url; Cordova's handling then decides.
            if (isRedirect || AppUrlUtils.equalsUrl(view.getUrl(), url)
                    || shouldOnWholeSelfPage || AppUrlUtils.shouldOnSelfPage(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            if (mCallback != null) {
                mCallback.onNewPage(view, url);
                return true;
            }
            // With no callback there is no way to open a new page, so Cordova loads the link here.
            return super.shouldOverrideUrlLoading(view, url);
        } else if ("zzcrce".equalsIgnoreCase(uri.getScheme())) {
            if (mCallback != null) {
                mCallback.onNewPage(view, url);
            }
            // A zzcrce url is always consumed; with no callback it is simply dropped.
            return true;
        } else if ("wechat".equalsIgnoreCase(uri.getScheme()) || "weixin".equalsIgnoreCase(uri.getScheme())) {
            // A launch url of the active pay goes through its handler; any other WeChat url just
            // starts WeChat. The handler is not cleared here.
            if (mWXH5PayHandler != null && mWXH5PayHandler.isWXLaunchUrl(url)) {
                mWXH5PayHandler.launchWX(view, url);
            } else {
                AppUrlUtils.loadUrlByExternalApp(mActivity, url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // cordova.js and its companion files come from the app; a null response lets the request
        // go on as usual.
        if (CordovaUtils.isCordovaNeed(url)) {
            WebResourceResponse response = CordovaUtils.getCordovaResponse(view.getContext().getApplicationContext(), url);
            if (response != null) {
                hasLoadCordovaJs = true;
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Empty, about:blank and javascript: loads change no status or flag, so they do not count
        // as page starts.
        if (TextUtils.isEmpty(url) || "about:blank".equals(url) || URLUtil.isJavaScriptUrl(url)) {
            return;
        }
        if (AppUrlUtils.shouldOnWholeSelfPage(url)) {
            shouldOnWholeSelfPage = true;
        }
        // Reset for each page, so a script served to the previous page does not stop injection on
        // this one.
        hasLoadCordovaJs = false;
        mClientInfo.setNeverLoad(false);
        mClientInfo.setWebStatus(ClientInfo.STATUS_LOADING);
        if (mCallback != null) {
            mCallback.onPageStarted(view, url);
        }
    }

    /**
     * Errors reach the controller through Cordova (SystemWebViewClient → onMessage
     * "onReceivedError" → CordovaController.onReceivedError), which sets the error status.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Cordova's handling reports the error on to the controller; the callback only gets the
        // failing url for monitoring.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mCallback != null) {
            mCallback.onMonitorLoadError(failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (mCallback != null) {
            mCallback.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // An empty or about:blank finish returns before the status, the callback and the queue
        // pop.
        if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
            return;
        }
        // An errored page keeps STATUS_ERROR and gets no cordova.js injected.
        if (!mClientInfo.isError()) {
            mClientInfo.setWebStatus(ClientInfo.STATUS_COMPLETE);
            // cordova.js was not requested by the page: add it now
            if (!hasLoadCordovaJs) {
                String cordovaJsString = CordovaUtils.getCordovaJsString(view.getContext().getApplicationContext());
                // An empty script string means nothing to inject.
                if (!TextUtils.isEmpty(cordovaJsString)) {
                    JSUtils.loadJavascript(view, cordovaJsString);
                }
            }
        }
        if (mCallback != null) {
            mCallback.onPageFinished(view, url);
        }
        // The next queued page may load now
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }
}
