/*
 * Base controller that owns an XSystemWebView, configures it, and routes back presses and
 * lifecycle calls to it. inflateView runs onCreateView and then onViewCreated, keeping the
 * returned root. createViews applies the background colour and focus, then calls
 * initWebViewSettings. That method creates the callback if none was set and hands it to the
 * JavaScript interface, the WebViewClient and the WebChromeClient. One lazily created ClientInfo
 * holds page status for reload, error, pause and JavaScript checks.
 */
package org.apache.cordova.browser.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.JavascriptImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.browser.client.ClientInfo;
import org.apache.cordova.browser.client.IWebViewCallback;
import org.apache.cordova.browser.client.WebClientCallback;
import org.apache.cordova.browser.client.XWebChromeClient;
import org.apache.cordova.browser.client.XWebViewClient;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.ex.CordovaEx;
import org.apache.cordova.model.GoPageEvent;
import org.apache.cordova.tool.WXH5PayHandler;
import org.apache.cordova.util.AppUrlUtils;
import org.apache.cordova.util.CookieUtils;

public abstract class WebViewController extends CordovaController {
    protected static final String TAG = "WebViewController";

    protected View mRootView;//当前view
    protected XSystemWebView mWebView;
    protected ClientInfo mClientInfo;  //客户端信息
    protected IWebViewCallback mWebClientCallback;
    /**
     * Keyed by page URL, so each URL holds one event and a later registration for the same URL
     * replaces the earlier one.
     */
    protected ArrayMap<String, GoPageEvent> mGoPageEvents;//拦截事件集合

    public WebViewController(Activity activity) {
        super(activity);
    }

    /**
     * Being final fixes the order: onCreateView builds the root first, then onViewCreated receives
     * that same root.
     */
    public final void inflateView(ViewGroup container, Bundle savedInstanceState) {
        mRootView = onCreateView(LayoutInflater.from(mActivity), container, savedInstanceState);
        onViewCreated(mRootView, savedInstanceState);
    }

    protected void onViewCreated(View rootView, Bundle savedInstanceState) {
    }

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    public abstract void onNewPage(WebView view, String url);

    public void shouldInterceptBackButton(GoPageEvent event) {
        if (event == null) {
            return;
        }
        // Only the "listen_backbutton" action is stored; events with any other action are ignored.
        if (TextUtils.equals(event.getAction(), "listen_backbutton")) {
            if (this.mGoPageEvents == null) {
                this.mGoPageEvents = new ArrayMap<>();
            }
            this.mGoPageEvents.put(event.getUrl(), event);
        }
    }

    public boolean onBackPressed() {
        if (null == mWebView) {
            return false;
        }
        if (mGoPageEvents != null && !mGoPageEvents.isEmpty()) {
            String url = mWebView.getUrl();
            // The lookup uses the exact current URL, so a URL that differs in any character, such
            // as a fragment, finds no event.
            GoPageEvent event=mGoPageEvents.get(url);
            if (event!=null){
                // If the plugin returns false, handling falls through to the history walk below.
                if (event.getPlugin().onBackPressed()) {
                    return true;
                }
            }
        }
        WebBackForwardList list = mWebView.copyBackForwardList();
        int index = -1;
        // Walks backward from one step back and skips entries that are not network URLs or that
        // WXH5PayHandler flags. For example, with history [a (http), b (flagged), c current],
        // index -1 skips b and index -2 goes back two steps to a. It returns false when no entry
        // qualifies.
        while (mWebView.canGoBackOrForward(index)) {
            WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex() + index);
            String url = item.getUrl();
            if (URLUtil.isNetworkUrl(url) && !WXH5PayHandler.isWXH5Pay(url)) {
                mWebView.goBackOrForward(index);
                return true;
            }
            index--;
        }
        return false;
    }

    public View getRootView() {
        return mRootView;
    }

    public XSystemWebView getWebView() {
        return mWebView;
    }

    protected XSystemWebView createDefaultWebView() {
        // Built on the application context, not the activity.
        return new XSystemWebView(getActivity().getApplicationContext());
    }

    public boolean checkLoadJavaScript() {
        // True only when a web view exists and ClientInfo reports the page as interactive.
        return mWebView!=null&&getClientInfo().canInteractive();
    }
    /**
     *interface WebView need call when onPageResume
     * @param isPageStart 是否首次显示页面（首次不刷新）
     */
    @Override
    public void onPageResume(boolean isPageStart) {
        super.onPageResume(isPageStart);
        // Refreshes only when returning to an already shown page with the flag set. The flag is
        // cleared before reload, so each request triggers one refresh.
        if (!isPageStart && getClientInfo().shouldRefreshPreviousPage()) {
            getClientInfo().setShouldRefreshPreviousPage(false);
            reload();
        }
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        // The engine wraps whatever mWebView holds at call time, so the web view must already be
        // assigned.
        return new SystemWebViewEngine(this.mWebView, preferences);
    }
    /**
     * 初始化SystemWebView配置
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void createViews() {
        if (preferences.contains("BackgroundColor")) {
            try {
                // An unparsable preference throws NumberFormatException, which is printed, and the
                // background is left unchanged.
                int value = preferences.getInteger("BackgroundColor", Color.BLACK);
                // Background of activity:
                appView.getView().setBackgroundColor(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        appView.getView().requestFocusFromTouch();
        initWebViewSettings(this.mWebView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mWebView != null) {
            this.mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused only once ClientInfo reports the page complete; otherwise it
        // keeps running in the background.
        if (this.mWebView != null&&getClientInfo().isComplete()) {
            this.mWebView.onPause();
        }
    }
    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaActivity.onDestroy()");
        // Send destroy event to JavaScript
        if (this.appView != null) {
            try {
                // The destroy event goes out first; then the web view is detached from its parent
                // and its children are cleared. Any exception is logged and not rethrown.
                this.appView.handleDestroy();
                if (mWebView != null) {
                    ViewParent parent = mWebView.getParent();
                    if (parent != null && (parent instanceof ViewGroup)) {
                        ((ViewGroup) parent).removeView(mWebView);
                    }
                    mWebView.removeAllViews();
                }
            } catch (Exception e) {
                LOG.e(TAG, "Exception", e);
            }
        }
    }
    /**
     * 初始化setting
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebViewSettings(SystemWebView view) {
        // 设置Settings
        WebSettings settings = view.getSettings();
        // 设置适应Html5的一些方法
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        /**
         * 设置文本缩放倍数，默认为 100
         */
        settings.setTextZoom(100);
        /**
         * 缩放至屏幕的大小
         */
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Pages loaded from file URLs may not read other file URLs or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setUserAgentString(CordovaEx.getInstance().getUserAgent());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // We need to set this if as we potentially might be mixing http
            // and https content.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets https pages load some http subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //第三方Cookies
                CookieUtils.setAcceptThirdPartyCookies(view, true);
            }
        }
        // A callback set earlier through setWebClientCallback is kept. Whichever callback is
        // present is then shared by the JavaScript interface and both clients created below.
        if (mWebClientCallback == null) {
            mWebClientCallback = createWebClientCallback();
        }
        // ====================  Javascript settings start =================
        settings.setJavaScriptEnabled(true);
        JavascriptImpl javascript = createJavascriptInterface();
        // Exposed to page scripts under the name the interface reports.
        addJavascriptInterface(view, javascript, javascript.getName());
        // 子类设置 WebView Client
        view.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not handled in the web view; the URL is handed to an external app.
                AppUrlUtils.loadUrlByExternalApp(mActivity, url);
            }
        });

        // Both clients cast the appView engine to SystemWebViewEngine, so they require that engine
        // type.
        view.setWebViewClient(createWebViewClient());
        view.setWebChromeClient(createWebChromeClient());
        // ====================  Javascript settings end  =================
        // ====================     Network settings start     ================
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)view.getContext().getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is read once at setup. When offline, cached pages are used even if stale; a
        // missing ConnectivityManager counts as offline.
        if (connectivityManager != null) {
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                isConnected = true;
            }
        }
        view.setNetworkAvailable(isConnected);
        if (isConnected) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // ====================  Network settings end     ================

    }

    public ClientInfo getClientInfo() {
        // Lazily created so every caller and every client built here shares one instance.
        if (mClientInfo == null) {
            mClientInfo = new ClientInfo();
        }
        return mClientInfo;
    }

    public XWebViewClient createWebViewClient() {
        XWebViewClient webViewClient = new XWebViewClient(this.mActivity,
                (SystemWebViewEngine) this.appView.getEngine(), getClientInfo());
        // The client receives the current callback reference. Assigning a new callback later
        // through setWebClientCallback changes only this controller's field.
        webViewClient.setWebClientCallback(this.mWebClientCallback);

        return webViewClient;
    }

    public XWebChromeClient createWebChromeClient() {
        XWebChromeClient webChromeClient = new XWebChromeClient(this.mActivity, (SystemWebViewEngine)
                this.appView.getEngine());
        webChromeClient.setCallback(mWebClientCallback);
        return webChromeClient;
    }

    private IWebViewCallback createWebClientCallback() {
        return new WebClientCallback(this);
    }

    protected JavascriptImpl createJavascriptInterface() {
        JavascriptImpl jsInterface = new JavascriptImpl(this);
        jsInterface.setWebClientCallback(mWebClientCallback);
        return jsInterface;
    }

    protected void addJavascriptInterface(WebView view, Object object, String name) {
        LOG.d(TAG, "addJavascriptInterface()");
        view.addJavascriptInterface(object, name);
    }

    public void setWebClientCallback(IWebViewCallback webClientCallback) {
        // To affect the clients and JavaScript interface, this must be called before
        // initWebViewSettings.
        this.mWebClientCallback = webClientCallback;
    }
}
