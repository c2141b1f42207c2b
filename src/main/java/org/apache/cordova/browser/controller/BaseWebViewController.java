package org.apache.cordova.browser.controller;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentafen.m.utils.AppUrlUtils;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.extend.XCordovaWebViewImpl;

/**
 * The plain web page controller: the web view inside a pull-to-refresh layout, with a thin
 * horizontal progress bar over its top edge. Links that open a new page go through the app's
 * router.
 */
public class BaseWebViewController extends LCEWebViewController {

    public BaseWebViewController(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        // The parent's mWebView, mSwipeRefreshLayout and mHorizontalPb are all assigned here; the
        // web view must exist before the layout wraps it.
        mWebView = createDefaultWebView();

        mSwipeRefreshLayout = new SwipeRefreshLayout(mActivity);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.addView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHorizontalPb = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        // 0–100, the range WebChromeClient reports progress in.
        mHorizontalPb.setMax(100);
        mHorizontalPb.setVisibility(View.GONE);

        FrameLayout contentView = new FrameLayout(mActivity);
        contentView.addView(mSwipeRefreshLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 3 dp in pixels, truncated: at density 2.75 that is 8.25, so 8.
        int pbHeight = (int) (3 * mActivity.getResources().getDisplayMetrics().density);
        // Added after the refresh layout so it draws over the web view's top edge.
        contentView.addView(mHorizontalPb, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, pbHeight, Gravity.TOP));
        return contentView;
    }

    /**
     * The Cordova web view carries this controller, so plugins reach it and its host.
     */
    @Override
    protected CordovaWebView makeWebView() {
        return new XCordovaWebViewImpl(makeWebViewEngine(), this);
    }

    @Override
    public void onNewPage(WebView view, String url) {
        // New-page links never load in this web view.
        AppUrlUtils.goToPageForResult(mActivity, url, true);
    }
}
