/*
 * Hosts the alert page in a transparent WebView fragment placed over the activity by
 * AlertWebHandler. The handler must be assigned to alertWebHandler before the view is created,
 * because view setup reads its bean's url. After that, load(String) swaps the url and clears
 * history, while show and hide delegate to the handler, which owns the container's visibility.
 */
package com.zentafen.m.feature.browser.alert;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calneno.common.tool.ThreadManager;
import com.calneno.rce.R;

import org.apache.cordova.browser.ui.BaseAppWebFragment;

/**
 * 基 于 {@link BaseAppWebFragment} ，用于显示 Alert H5 页面
 */
public class AlertWebFragment extends BaseAppWebFragment<AlertWebViewController> {

    /**
     * 负责管理提示 Fragment
     */
    public AlertWebHandler alertWebHandler;

    @Override
    public void onClick(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setClickable(true); //事件拦截复合布局，禁止操作下层布局
        rootView.setBackgroundColor(Color.TRANSPARENT); //不显示遮罩效果
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Controller setup needs the view tree, so it runs after super.onViewCreated; it ends by
        // taking the url from the handler's bean, which must be non-null.
        initWebViewController(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists; load(boolean) ignores the flag.
        load(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_framelayout;
    }

    @Override
    public AlertWebViewController createCordovaController() {
        return new AlertWebViewController(mActivity);
    }

    private void initWebViewController(Bundle savedInstanceState) {
        ViewGroup container = findViewById(R.id.common_framelayout_container);
        mCordovaController.inflateView(container, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();

        setUrl(alertWebHandler.alertBean.url);
    }

    public void load(String url) {
        //URL 变化时替换并清除历史记录
        boolean replace = !TextUtils.isEmpty(url);
        // Example: current url A and new url B give diff true, so history is cleared before
        // loading; a null or empty url keeps A and its history and just reloads.
        boolean diff = false;
        if (replace) {
            diff = !TextUtils.equals(getUrl(), url);
            setUrl(url);
        }
        if (diff) {
            mWebViewLoader.getWebView().clearHistory();
        }
        load(true);
    }

    @Override
    public void load(boolean isInit) {
        // Loads right away, whatever isInit is.
        mWebViewLoader.loadNow();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    /**
     * 显示容器视图
     */
    public void show() {
        if (alertWebHandler != null) {
            alertWebHandler.showView(true);

            //清除 WebView 历史记录，阻止后退操作
            ThreadManager.runOnUiThread(() -> {
                mWebViewLoader.getWebView().clearHistory();
            });
        }
    }

    /**
     * 隐藏容器视图
     */
    public void hide() {
        if (alertWebHandler != null) {
            alertWebHandler.hideView();
        }
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        // Visibility changes reach the base class only while the handler's container is visible;
        // otherwise they are dropped.
        if (alertWebHandler == null) {
            return;
        }
        View containerView = alertWebHandler.getContainerView();
        if (containerView == null || containerView.getVisibility() != View.VISIBLE) {
            return;
        }
        super.onVisibilityChanged(visible);
    }
}
