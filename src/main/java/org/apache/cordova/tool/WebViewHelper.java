/*
 * Tracks the loading state of one web view and decides whether a request should load the URL,
 * reload the page or wait in the shared queue. The views and clients are injected through setters.
 * setLoadFinished and setError also forward to mWebViewClient, so it must be set before they run.
 * isLoading is derived from three flags: the page has loaded at least once, it is not queued and
 * it has not finished. loadMust chooses between stopping the current load, jumping the queue and
 * plain queueing.
 */
package org.apache.cordova.tool;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.zentafen.m.feature.browser.WebStatus;
import com.zentafen.m.feature.browser.ZZCWebChromeClient;
import com.zentafen.m.feature.browser.ZZCWebViewClient;
import com.calneno.common.view.XSwipeRefreshLayout;

import org.apache.cordova.CompatCordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.loader.WebViewLoader;
import org.apache.cordova.engine.SystemWebView;

public class WebViewHelper extends WebViewLoader {
    /**
     * Fallback target for loadUrl and the only target of reload; only the SystemWebView
     * constructor assigns it.
     */
    protected SystemWebView mWebView;
    /**
     * When non-null, loadUrl sends the URL here instead of mWebView, while reload still goes to
     * mWebView.
     */
    protected CordovaWebView mCordovaWebView;

    protected ZZCWebViewClient mWebViewClient;
    protected ZZCWebChromeClient mWebChromeClient;
    protected XSwipeRefreshLayout mSwipeRefreshLayout;
    protected ViewGroup mRootLayout;

    protected ViewGroup mLoadingLayout;

    // webview 是否从未加载过
    private boolean neverLoad = true;
    /**
     * Reset to false by every loadUrl and reload through setLoadFinished, which also copies the
     * value into mWebViewClient.
     */
    private boolean loadFinished = false;// 是否加载完成或者超时
    /**
     * Set by loadInQueue and cleared by loadNow before it starts a load; while true, isLoading
     * reports false even if a page is in progress.
     */
    private boolean isWaiting = false;// 在排队
    private boolean isError = false;

    public WebStatus webStatus;

    public WebViewHelper(CompatCordovaActivity activity, SystemWebView webView){
        super(activity, null);
        this.mWebView = webView;
    }

    public WebViewHelper(CompatCordovaActivity activity, LCEWebViewController controller){
        super(activity, controller);
    }

    @Override
    public SystemWebView getWebView() {
        return mWebView;
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return mCordovaWebView;
    }

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        mCordovaWebView = cordovaWebView;
    }

    public ZZCWebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public void setWebViewClient(ZZCWebViewClient webViewClient) {
        mWebViewClient = webViewClient;
    }

    public ZZCWebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void setWebChromeClient(ZZCWebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
    }

    @Override
    public XSwipeRefreshLayout getRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public void setSwipeRefreshLayout(XSwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public ViewGroup getRootLayout() {
        return mRootLayout;
    }

    public void setRootLayout(ViewGroup rootLayout) {
        mRootLayout = rootLayout;
    }

    @Override
    public ViewGroup getLoadingLayout() {
        return mLoadingLayout;
    }

    public void setLoadingLayout(ViewGroup loadingLayout) {
        mLoadingLayout = loadingLayout;
    }

    @Override
    public boolean isNeverLoad() {
        return neverLoad;
    }

    @Override
    public boolean isWaiting() {
        return isWaiting;
    }

    @Override
    public boolean isLoading() {
        // Example: right after loadUrl, neverLoad and loadFinished are both false and isWaiting is
        // false, so this returns true; a later loadInQueue flips isWaiting and makes it false
        // again.
        return !neverLoad && !isWaiting && !isLoadFinished();
    }

    @Override
    public boolean isLoadFinished() {
        return loadFinished;
    }

    /**
     * Throws if mWebViewClient has not been set yet, because the flag is pushed to the client
     * unconditionally.
     */
    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
        mWebViewClient.setLoadFinished(loadFinished);
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        // Like setLoadFinished, this needs mWebViewClient to be set first.
        isError = error;
        mWebViewClient.setError(error);
    }

    @Override
    public boolean loadInQueue(boolean atFront){
        WebViewLoaderQueue queue = WebViewLoaderQueue.getInstance();
        // Marked as waiting before the add, so the flag stays true even when addLoadingTask
        // returns false.
        isWaiting = true;
        return queue.addLoadingTask(this, atFront);
    }

    @Override
    public boolean loadNow(){
        // A first load or a changed URL goes through loadUrl; the inherited urlIsChanged flag is
        // consumed here. If mUrl turns out to be empty, the flags are already cleared and false is
        // returned.
        if (neverLoad || urlIsChanged) {
            isWaiting = false;
            urlIsChanged = false;
            return loadUrl();
        } else if (!isLoading()){
            isWaiting = false;
            return reload();
        }
        return false;
    }

    @Override
    public boolean loadUrl(){
        // Nothing is loaded and neverLoad stays true when the inherited mUrl is null or empty.
        if (TextUtils.isEmpty(mUrl)) return false;
        if (mCordovaWebView != null){
            mCordovaWebView.loadUrl(mUrl);
        } else {
            mWebView.loadUrl(mUrl);
        }
        // From here on, isLoading can report true until the load is marked finished.
        neverLoad = false;
        setLoadFinished(false);
        return true;
    }

    @Override
    public boolean reload(){
        // Refuses to restart a page that is still loading, so repeated calls do not interrupt it.
        if (!isLoading()) {
            setLoadFinished(false);
            mWebView.reload();
            return true;
        }
        return false;
    }

    @Override
    public boolean loadMust(boolean rightNow){
        // When a page is loading, this request goes to the front of the queue; with rightNow the
        // current load is also stopped so the queued task can run sooner.
        if (isLoading()) {
            // 当前正在加载，则排进队列，因为 loadMust 一定是执行的。
            loadInQueue(true);
            if (rightNow) {
                // Stops the web view reached through the inherited mController rather than
                // mWebView.
                mController.getWebView().stopLoading();
            }
        } else if (rightNow) {
            // 无需等待上个页面加载完毕
            // 直接加载当前页面【极致体验】
            WebViewLoaderQueue.getInstance().remove(this);
            // Any earlier queue entry for this helper is removed first, so it will not load a
            // second time when the queue drains.
            loadNow();
        } else if (!WebViewLoaderQueue.getInstance().contains(this)) {
            // 等待上个页面加载完毕【普通体验】
            // 先排队【队列中已存在则不做处理】
            return loadInQueue(true);
        } else {
            // Already queued and not urgent, so nothing changes.
            return false;
        }
        // Reached from the loading and rightNow branches, and returns true whatever loadNow
        // returned.
        return true;

    }
}
