/*
 * Provides a base Cordova activity that tracks whether it is resumed, registers with EventBus
 * after the content view is set, and forwards lifecycle events to page analytics and UmengUtils.
 * It implements the JavaScript bridge methods a page can call. onReadyStateChanged turns
 * readyState reports for the current URL into WebStatus events on the UI thread. Subclasses hook
 * in through onBeforSetContentView, onAfterSetContentView, shouldRegisterEventBus and the view
 * getters, which return null here.
 */
package com.zentafen.m.feature.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zentafen.m.tool.analytics.PageAnalyticsManager;
import com.zentafen.m.utils.LogUtils;
import com.zentafen.m.utils.UmengUtils;
import com.calneno.common.notch.NotchHelper;
import com.calneno.common.util.LanguageUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.view.XSwipeRefreshLayout;

import java.util.Locale;

import org.apache.cordova.CompatCordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.greenrobot.eventbus.EventBus;

public abstract class ZZCCordovaActivity extends CompatCordovaActivity implements ZZCJavascriptInterface {

    /**
     * Makes the first onResume skip onPageResume. Only later resumes load a queued URL.
     */
    protected boolean isFirstResumed = true;
    /**
     * Starts as true, so isOnTop and isVisible treat the activity as shown before its first
     * onResume.
     */
    protected boolean isResumed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the Cordova setup in super.onCreate and before any setContentView call.
        onBeforSetContentView();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so code running inside the super call already sees the
        // activity as resumed.
        isResumed = true;
        super.onResume();
        if (isFirstResumed) {
            isFirstResumed = false;
        } else {
            onPageResume();
        }

        PageAnalyticsManager.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
        PageAnalyticsManager.getInstance().onActivityPause(this);
    }

    public boolean isOnTop() {
        return isResumed;
    }

    protected void onPageResume() {
        // Loads the next URL waiting in the shared WebViewLoaderQueue, if any, when the activity
        // comes back to the front.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UmengUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onAfterSetContentView. Both use shouldRegisterEventBus, so
        // one override affects both.
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        UmengUtils.onDestroy(this);
    }

    /**
     * Lets Cordova tear down appView first, then detaches the web view from its parent and clears
     * its children. Any exception is logged and not rethrown.
     */
    protected void destroy(CordovaWebView appView, SystemWebView webView) {
        if (appView != null) {
            try {
                appView.handleDestroy();
                if (webView != null) {
                    ViewParent viewParent = webView.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(webView);
                    }
                    webView.removeAllViews();
                }
            } catch (Exception e) {
                LogUtils.e("CordovaActivity", "Exception", e);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onAfterSetContentView();
    }

    /**
     * 初始化之前调用
     */
    protected void onBeforSetContentView() {
    }

    /**
     * 在 setContentView 方法之后调用
     */
    protected void onAfterSetContentView() {
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    public View getLoadingView() {
        return null;
    }

    public XSwipeRefreshLayout getRefreshLayout(WebView webView) {
        return null;
    }

    /**
     * Hides whatever getLoadingView returns. With the null returned here, it does nothing unless a
     * subclass overrides getLoadingView.
     */
    public void hideLoadingView(WebView webView) {
        if (getLoadingView() != null) {
            getLoadingView().setVisibility(View.GONE);
        }
    }

    @Override
    public void displayError(String title, String description, String failingUrl, boolean retryEnabled) {
    }

    protected void addJavascriptInterface(WebView webView, Object object, String string) {
        LogUtils.d("MBrowserActivity", "addJavascriptInterface()");
        webView.addJavascriptInterface(object, string);
    }

    @JavascriptInterface
    @Override
    public boolean networkIsAvailable() {
        return NetworkUtils.isAvailable();
    }

    @JavascriptInterface
    @Override
    public String getUserLocation() {
        return null;
    }

    @JavascriptInterface
    @Override
    public int getNetworkType() {
        return NetworkUtils.getNetworkType().getValue();
    }

    @JavascriptInterface
    @Override
    public String getSystemLanguage() {
        Locale locale = LanguageUtils.getLocale(this);
        // Builds a tag such as "en-US". A locale with an empty country gives a value like "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @JavascriptInterface
    @Override
    public void onReceiveJavascriptValue(String key, String name, String value) {
        LogUtils.d("onReceiveJavascriptValue", name + " --> " + value);
    }

    /**
     * get document.readyState
     * <p>
     * 只有当前页面的 url 与 key 一致时才会发送状态事件
     *
     * @param key   页面 url
     * @param state 加载状态 --> loading, interactive, complete
     */
    @JavascriptInterface
    @Override
    public void onReadyStateChanged(String key, final String state) {
        LogUtils.d("onReadyStateChanged", "document.readyState --> " + state);
        // The bridge call arrives off the main thread, so the appView check and the post are moved
        // to the UI thread.
        runOnUiThread(() -> {
            // Reports whose key is not the web view's current URL are dropped, for example a late
            // state from a page that has already been replaced.
            if (appView == null || !TextUtils.equals(appView.getUrl(), key)) {
                return;
            }

            // WebStatus.create returns null for any state other than loading, interactive or
            // complete.
            EventBus.getDefault().post(WebStatus.create(ZZCCordovaActivity.this, appView, state));
        });
    }

    @JavascriptInterface
    @Override
    public int getNotchHeight() {
        return NotchHelper.getNotchHeight(this);
    }

    /**
     * 页面是否显示
     */
    public boolean isVisible(WebView webView) {
        // True only while resumed and when the given web view is the view that appView shows.
        return isResumed
                && webView != null
                && appView != null
                && appView.getView() != null
                && appView.getView() == webView;
    }

    /**
     * 是否需要注册 EventBus
     */
    protected boolean shouldRegisterEventBus() {
        // Defaults to true. Returning false skips both registration and unregistration.
        return true;
    }

    protected boolean isLoadFinished(){
        // Always false here.
        return false;
    }

}
