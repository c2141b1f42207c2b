/*
 * Configures the alert's WebView controller: the WebView is transparent so only the page's own
 * content shows, and there are no loading or error views. History is cleared each time the content
 * is shown, so back cannot return to an earlier alert page.
 */
package com.zentafen.m.feature.browser.alert;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import org.apache.cordova.browser.controller.BaseWebViewController;

public class AlertWebViewController extends BaseWebViewController {
    public AlertWebViewController(Activity activity) {
        super(activity);
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        //透明
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    public void showContentView() {
        super.showContentView();
        mWebView.clearHistory();
    }

    @Override
    protected View createErrorView() {
        return null;
    }
}
