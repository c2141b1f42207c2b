/*
 * Drives loading of one controller's web view, either at once or through the shared
 * WebViewLoaderQueue. Callers set a URL and optionally a wait time, then call load or loadMust. A
 * queued loader is marked waiting in the controller's ClientInfo, and the queue later calls
 * loadNow, which chooses between a first or changed-URL load and a plain reload. Load state is
 * read from and written to ClientInfo, not kept here.
 */
package org.apache.cordova.browser.loader;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.client.ClientInfo;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.engine.SystemWebView;

public class WebViewLoader {
    /**
     * Set by setUrl only when the URL really differs and forced by load(url, ...). loadNow reads
     * it to choose loadUrl over reload, then clears it.
     */
    protected boolean urlIsChanged;
    protected int index = -1;

    /**
     * Delay in milliseconds for a high-priority task the queue cannot start at once. Above zero
     * schedules a delayed load and zero an immediate one. The default -1 schedules none, so the
     * task waits at the head until something else triggers the queue.
     */
    protected long waitTime = -1;
    protected String pageId, mUrl;
    protected Activity mActivity;
    protected LCEWebViewController mController;

    public WebViewLoader(Activity activity, LCEWebViewController controller) {
        this.mActivity = activity;
        this.mController = controller;
    }

    public LCEWebViewController getController() {
        return mController;
    }

    public String getPageId() {
        return pageId;
    }

    public WebViewLoader setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public WebViewLoader setIndex(int index) {
        this.index = index;
        return this;
    }

    public SystemWebView getWebView() {
        return mController.getWebView();
    }

    public CordovaWebView getCordovaWebView() {
        return mController.getCordovaWebView();
    }

    public Object getRefreshLayout() {
        return mController.getSwipeRefreshLayout();
    }

    public View getRootLayout() {
        return mController.getRootView();
    }

    public View getLoadingLayout() {
        return mController.getLoadingView();
    }

    public String getUrl() {
        return mUrl;
    }

    public WebViewLoader setUrl(String url) {
        // TextUtils.equals treats two nulls as equal, so setting the same URL again leaves the
        // flag false. A later loadNow then reloads, unless the page has never loaded.
        this.urlIsChanged = !TextUtils.equals(mUrl, url);
        this.mUrl = url;
        return this;
    }

    public boolean isNeverLoad() {
        return mController.getClientInfo().isNeverLoad();
    }

    public boolean isWaiting() {
        return mController.getClientInfo().isWaitting();
    }

    public boolean isLoading() {
        return mController.getClientInfo().isLoading();
    }

    public boolean isLoadFinished() {
        return mController.getClientInfo().isComplete();
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public boolean load(boolean highPriority) {
        // A page that is already loading counts as success and is not queued a second time.
        if (isLoading()) {
            return true;
        }
        return loadInQueue(highPriority);
    }

    public boolean load(String url, boolean highPriority) {
        this.mUrl = url;
        urlIsChanged = true;
        return load(highPriority);
    }

    public boolean loadInQueue(boolean highPriority) {
        // The app's queue (tool.WebViewLoaderQueue) shares the base's instance; created as the base
        // type here, it would be replaced (and its queue lost) on the app's next getInstance().
        WebViewLoaderQueue loaderQueue = org.apache.cordova.tool.WebViewLoaderQueue.getInstance();
        mController.getClientInfo().setWebStatus(ClientInfo.STATUS_WAITING);
        return loaderQueue.addLoadingTask(this, highPriority);
    }

    /**
     * Called by the queue when this loader comes up. Example: after setUrl("a") it loads "a"; a
     * second call with the URL unchanged reloads; a call while loading returns false. The flag is
     * cleared even if loadUrl then fails on an empty URL.
     */
    public boolean loadNow() {
        if (isNeverLoad() || urlIsChanged) {
            urlIsChanged = false;
            return loadUrl();
        } else if (!isLoading()) {
            return reload();
        }
        return false;
    }

    public boolean loadUrl() {
        // With no URL this returns false before touching ClientInfo. Otherwise the page is marked
        // as loaded at least once and as loading before the controller loads it.
        if (TextUtils.isEmpty(mUrl)) {
            return false;
        }
        mController.getClientInfo().setNeverLoad(false);
        mController.getClientInfo().setWebStatus(ClientInfo.STATUS_LOADING);
        mController.loadUrl(mUrl);
        return true;
    }

    public boolean reload() {
        if (!isLoading()) {
            mController.getClientInfo().setWebStatus(ClientInfo.STATUS_LOADING);
            mController.reload();
            return true;
        }
        return false;
    }

    /**
     * While loading, the page is re-queued at the front, and forceStop also stops the current
     * load. When idle, forceStop takes it out of the queue and loads it at once. Otherwise it is
     * queued at the front unless already queued, in which case false is returned.
     */
    public boolean loadMust(boolean forceStop) {
        if (isLoading()) {
            loadInQueue(true);
            if (forceStop) {
                mController.getWebView().stopLoading();
            }
            return true;
        } else if (forceStop) {
            WebViewLoaderQueue.getInstance().remove(this);
            loadNow();
            return true;
        } else if (!WebViewLoaderQueue.getInstance().contains(this)) {
            return loadInQueue(true);
        }
        return false;
    }
}
