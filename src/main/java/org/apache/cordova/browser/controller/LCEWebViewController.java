/*
 * Wraps a web page in a three-state layout of content, loading and error views, and keeps a
 * horizontal progress bar and a pull-to-refresh spinner in step with page loads. onCreateView asks
 * the subclass for its content view, builds the loading and error views, and hands all three to
 * LoadingHelper, whose combined view fills the container. loadUrl, reload and showLoadingView
 * re-enable the progress bar. onProgressChanged only moves the bar while it is enabled, and
 * reaching 100 disables it and fades it out. Subclasses assign mHorizontalPb and
 * mSwipeRefreshLayout themselves, and every method here checks each of them for null before use.
 */
package org.apache.cordova.browser.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.apache.cordova.browser.client.ClientInfo;
import org.apache.cordova.browser.ui.ILceView;
import org.apache.cordova.ex.R;
import org.apache.cordova.tool.LoadingHelper;

public abstract class LCEWebViewController extends WebViewController implements ILceView,
        SwipeRefreshLayout.OnRefreshListener {
    protected static final String TAG = "LCEWebViewController";

    protected LoadingHelper mLoadingHelper;//loading 层

    /**
     * Its enabled flag acts as a gate: onProgressChanged ignores updates while it is disabled, and
     * a load reaching 100 disables it until the next loadUrl, reload or showLoadingView.
     */
    protected ProgressBar mHorizontalPb;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * <p>包含4大模块，子类创建View 的时候需要子类使用 getContentView() 填充
     * <li> 0. 真实的父容器(包含所有的子容器)
     * <li> 1. 内容区
     * <li> 2. 加载中区域
     * <li> 3. 异常区域
     *
     */
    public LCEWebViewController(Activity activity) {
        super(activity);
    }

    /**
     * 当创建View的时候需要子类去创建Content
     * 创建内容容器
     * 如果有多个请使用集合
     */
    protected abstract View createContentView();

    /**
     * 用于创建Loading
     */
    protected View createLoadingView() {
        // Inflated without a parent; LoadingHelper decides where the view is placed.
        return View.inflate(mActivity, R.layout.view_loading, null);
    }

    /**
     * 用于创建Error
     */
    protected View createErrorView() {
        View view = View.inflate(mActivity, R.layout.view_error, null);
        // The retry button goes through reload, so the progress bar is re-enabled before the page
        // is requested again.
        view.findViewById(R.id.error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        return view;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //创建内容View
        View contentView = createContentView();
        //帮助类创建对应的View
        mLoadingHelper = new LoadingHelper.Builder(mActivity)
                .setLoadingView(createLoadingView())
                .setErrorView(createErrorView()).create();
        //将整个View 添加到父容器中
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The container, not the helper's view, is returned, so WebViewController stores the
        // container as its root view.
        container.addView(mLoadingHelper.createView(contentView), params);
        return container;
    }

    @Override
    public void loadUrl(String url) {
        if (this.mHorizontalPb != null) {
            // Re-enabling is needed because the previous load may have disabled the bar on
            // reaching 100; without it onProgressChanged would ignore the new load.
            this.mHorizontalPb.setEnabled(true);
        }
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        if (this.mHorizontalPb != null) {
            this.mHorizontalPb.setEnabled(true);
        }
        super.reload();
    }

    @Override
    public void onRefresh() {
        reload();
        if (mSwipeRefreshLayout != null) {
            // The spinner is cleared after 2000 ms whether or not the reload has finished;
            // hideLoadingView and showErrorView may clear it sooner.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 2000);
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.mSwipeRefreshLayout;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Once ClientInfo reports the page as interactive, a later error is reported as a finished
        // page, so the content already shown stays. Before that, the status becomes STATUS_ERROR
        // and the error goes to the callback, or to the superclass default when no callback is
        // set.
        if (getClientInfo().canInteractive()) {
            if (mWebClientCallback != null) {
                mWebClientCallback.onPageFinished(mWebView, failingUrl);
            }
        } else {
            getClientInfo().setWebStatus(ClientInfo.STATUS_ERROR);
            if (mWebClientCallback != null) {
                mWebClientCallback.onReceivedError(mWebView, errorCode, description, failingUrl);
            } else {
                super.onReceivedError(errorCode, description, failingUrl);
            }
        }
    }

    public void onProgressChanged(WebView view, int newProgress) {
        if (this.mHorizontalPb == null
                || !this.mHorizontalPb.isEnabled()) {
            return;
        }
        // The bar starts at no less than 20 and never moves backward. For example, progress 5 with
        // the bar at 0 shows 20, and progress 30 with the bar already at 50 stays at 50.
        newProgress = Math.max(newProgress, 20);
        newProgress = Math.max(newProgress, this.mHorizontalPb.getProgress());
        if (newProgress == 100) {
            float alpha = this.mHorizontalPb.getAlpha();
            // The fade starts only from a fully opaque, visible bar. Because setEnabled(false)
            // follows, any further 100 report is ignored until the bar is re-enabled.
            if (alpha == 1 && this.mHorizontalPb.getVisibility() == View.VISIBLE) {
                this.mHorizontalPb.setProgress(newProgress);
                this.mHorizontalPb.setEnabled(false);
                ObjectAnimator animator = ObjectAnimator.ofFloat(this.mHorizontalPb, "alpha", alpha, 0)
                        .setDuration(500);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resets the bar after the fade so the next load starts hidden-to-visible
                        // from full opacity and zero progress.
                        LCEWebViewController.this.mHorizontalPb.setVisibility(View.GONE);
                        LCEWebViewController.this.mHorizontalPb.setAlpha(1);
                        LCEWebViewController.this.mHorizontalPb.setProgress(0);
                    }
                });
                animator.start();
            }
        } else {
            // Intermediate progress forces the bar opaque and visible, undoing any earlier GONE
            // state.
            this.mHorizontalPb.setProgress(newProgress);
            this.mHorizontalPb.setAlpha(1);
            this.mHorizontalPb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载中View
     */
    @Override
    public void showLoadingView() {
        if (this.mHorizontalPb != null) {
            this.mHorizontalPb.setEnabled(true);
        }
        if (mLoadingHelper != null) {
            mLoadingHelper.showLoadingView();
        }
    }

    /**
     * 隐藏加载中View
     */
    @Override
    public void hideLoadingView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.hideLoadingView();
        }
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 显示内容View
     */
    @Override
    public void showContentView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.showContentView();
        }
    }

    /**
     * 隐藏内容View
     */
    @Override
    public void hideContentView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.hideContentView();
        }
    }

    /**
     * 显示 错误View
     */
    @Override
    public void showErrorView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.showErrorView();
        }
        if (this.mHorizontalPb != null) {
            // On error the bar is hidden and reset to zero but stays enabled, so a later progress
            // report can show it again.
            this.mHorizontalPb.setVisibility(View.GONE);
            this.mHorizontalPb.setProgress(0);
        }
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public View getContentView() {
        // Returns null until onCreateView has built the helper; the same holds for the error,
        // loading and empty getters below.
        if (mLoadingHelper != null) {
            return mLoadingHelper.getContentView();
        }
        return null;
    }

    public View getErrorView() {
        if (mLoadingHelper != null) {
            return mLoadingHelper.getErrorView();
        }
        return null;
    }

    public View getLoadingView() {
        if (mLoadingHelper != null) {
            return mLoadingHelper.getLoadingView();
        }
        return null;
    }

    public View getEmptyView() {
        if (mLoadingHelper != null) {
            return mLoadingHelper.getEmptyView();
        }
        return null;
    }
}
