/*
 * Web view controller for BrowserFragment that adds app setup on top of the base settings. It adds
 * a login token request header, the page background colour, a fixed scrollbar look and a
 * JavaScript bridge for the page's scripts.
 */
package com.zentafen.m.feature.browser;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.core.content.ContextCompat;

import com.zentafen.m.common.AppData;
import com.zentafen.m.model.Account;
import com.calneno.rce.R;

import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.engine.SystemWebView;

public class BrowserWebViewController extends BaseWebViewController {

    private Activity mActivity;

    public BrowserWebViewController(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void initWebViewSettings(SystemWebView webView) {
        super.initWebViewSettings(webView);
        Account account = AppData.getInstance().getAccount();
        // The header is set only when the account has a non-empty token, so a page opened without
        // one sends no token.
        if (!TextUtils.isEmpty(account.token)) {
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("ERCP-TOKEN", account.token);
            mWebView.setHeaders(header);
        }
        mWebView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.bg_page));
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);
        // Scrollbars are drawn outside the padding and stay visible, since fading is turned off
        // above.
        mWebView.setScrollBarStyle(SystemWebView.SCROLLBARS_OUTSIDE_INSET);
        addJavascriptInterface(mWebView, mActivity, "zentafen");
    }

}
