/*
 * Keeps one alert fragment attached to whichever activity is current and controls the visibility
 * of its container. loadView records the activity and bean, then on the UI thread hides the
 * container and either reloads an existing fragment tagged AlertWebFragment or adds a new one.
 * showView and hideView toggle the container and notify the fragment. isUpdated and canShow are
 * shared between callers and posted UI tasks. The static onBackPressed lets an activity offer back
 * presses to a visible alert first.
 */
package com.zentafen.m.feature.browser.alert;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.ActivityUtils;
import com.calneno.rce.R;

/**
 * 负责处理提示浮层管理，支持多个 Activity 切换
 */
public class AlertWebHandler {
    protected FragmentActivity activity; //当前正在显示的 activity

    protected View alertWebLayout; //容器

    public AlertBean alertBean; //可能随机更新
    public boolean isUpdated; //alertBean 或 activity 是否变化
    public boolean canShow; //获取焦点，可能需要延迟显示

    /**
     * Alert WebView
     */
    private AlertWebFragment fragment;

    /**
     * Resolves the container lazily from the current activity, inflating it the first time if it
     * is still a ViewStub, and caches it until the activity changes. activity must be set; null
     * comes back when the layout has no such view.
     */
    public View getContainerView() {
        if (alertWebLayout == null) {
            View containerView = activity.findViewById(R.id.alertWebLayout);
            if (containerView instanceof ViewStub) {
                alertWebLayout = ((ViewStub) containerView).inflate();
            } else {
                alertWebLayout = containerView;
            }
        }
        return alertWebLayout;
    }

    public boolean loadView(FragmentActivity activity) {
        return loadView(activity, alertBean);
    }

    /**
     * Returns whether a load was scheduled. It returns false for a missing or url-less bean, for
     * an unavailable activity, and when the same bean was already loaded with nothing pending.
     */
    public boolean loadView(FragmentActivity activity, AlertBean alertBean) {
        if (alertBean == null || !alertBean.isAvailable() || !ActivityUtils.isAvailable(activity)) {
            return false;
        }

        if (this.activity != activity) {
            // A new activity invalidates the cached container, which belongs to the old view tree.
            alertWebLayout = null;
            isUpdated = true;
            this.activity = activity;
        }
        if (this.alertBean != alertBean) {
            isUpdated = true;
            this.alertBean = alertBean;
        } else {
            if (!isUpdated) {
                return false;
            }
        }

        ThreadManager.runOnUiThread(() -> {
            View containerView = getContainerView();
            if (containerView == null) {
                return;
            }
            // Cleared only once a container exists, so an attempt that found none is retried on
            // the next call, even with the same bean.
            isUpdated = false;
            // The container stays hidden while the new url loads; showing it is left to showView.
            hideView();
            FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
            Fragment alertWebFragment = supportFragmentManager.findFragmentByTag("AlertWebFragment");
            if (alertWebFragment instanceof AlertWebFragment) {
                fragment = ((AlertWebFragment) alertWebFragment);
                fragment.alertWebHandler = this;
                // The tagged fragment is reused rather than adding a second one. A new fragment
                // reads its url from alertBean during its own view setup.
                fragment.load(this.alertBean.url);
            } else {
                fragment = new AlertWebFragment();
                fragment.alertWebHandler = this;
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.add(containerView.getId(), fragment, "AlertWebFragment");
                // State loss is allowed because the posted task may run after the activity has
                // saved its state.
                transaction.commitAllowingStateLoss();
            }
        });

        return true;
    }

    public void showView() {
        // Shows only when canShow is already true.
        showView(canShow);
    }

    public void showView(boolean isReady) {
        if (!isReady) {
            return;
        }
        // Set before posting, then cleared once the UI task has run.
        this.canShow = true;
        ThreadManager.runOnUiThread(() -> {
            View containerView = getContainerView();
            if (containerView == null) {
                return;
            }

            // The fragment is notified only on an actual change from hidden to visible.
            if (containerView.getVisibility() != View.VISIBLE) {
                containerView.setVisibility(View.VISIBLE);
                if (fragment != null) {
                    fragment.onVisibilityChanged("show");
                }
            }
            canShow = false;
        });
    }

    public void hideView() {
        ThreadManager.runOnUiThread(() -> {
            // Uses the cached container without inflating it, so hiding before anything was shown
            // does nothing.
            View containerView = alertWebLayout;
            if (containerView == null) {
                return;
            }

            if (containerView.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the container's layout space; onBackPressed uses GONE instead.
                containerView.setVisibility(View.INVISIBLE);
                if (fragment != null) {
                    fragment.onVisibilityChanged("hide");
                }
            }
        });
        // Cleared at once, before the posted hide runs, so a later showView() without arguments
        // does not show.
        this.canShow = false;
    }

    public static boolean onBackPressed(FragmentActivity activity) {
        if (activity == null) {
            return false;
        }

        View rootView = activity.findViewById(R.id.alertWebLayout);
        // A ViewStub that is not yet inflated is not a ViewGroup, so the press passes through. A
        // visible container always consumes it, through the fragment or by hiding the container.
        if (rootView instanceof ViewGroup && rootView.getVisibility() == View.VISIBLE) {
            Fragment alertWebFragment = activity.getSupportFragmentManager().findFragmentByTag("AlertWebFragment");
            if (alertWebFragment instanceof AlertWebFragment) {
                ((AlertWebFragment) alertWebFragment).onBackPressed();
            } else {
                rootView.setVisibility(View.GONE);
            }

            //拦截事件
            return true;
        }
        return false;
    }
}
