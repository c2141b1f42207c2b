/*
 * Decides whether a fragment is really shown on screen and turns fragment events (resume, pause,
 * user-visible hint and hidden changes) into page start and end calls on PageAnalyticsManager.
 * Visibility is taken from AppFragment or BaseFragment when the fragment is one of them; otherwise
 * every ancestor fragment must be visible and the fragment's own view must be shown.
 * onHiddenChanged also passes the change to child fragments that are not hidden, so nested pages
 * start and end with their container.
 */
package com.zentafen.m.utils;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.m.tool.analytics.PageAnalyticsManager;
import com.calneno.common.ui.AppActivity;
import com.calneno.common.ui.AppFragment;

import java.util.List;

import org.apache.cordova.browser.ui.BaseActivity;
import org.apache.cordova.browser.ui.BaseFragment;

public class FragmentUtils {
    /**
     * getView() is null before the view is created and after it is destroyed, so the fragment
     * counts as invisible then.
     */
    public static boolean isVisible(Fragment fragment) {
        return fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE;
    }

    /**
     * Also requires isResumed, so a visible fragment inside a paused host does not count.
     */
    public static boolean isTopVisible(Fragment fragment) {
        return fragment.isResumed() && isPageVisible(fragment);
    }

    /**
     * 如果是 {@link AppFragment} 子类，则直接调用其 isPageVisible 方法
     * 如果是 {@link BaseFragment} 子类，则直接调用其 isPageVisible 方法
     */
    public static boolean isPageVisible(Fragment fragment) {
        if (fragment instanceof AppFragment) {
            return ((AppFragment) fragment).isPageVisible();
        }

        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).isPageVisible();
        }

        // Walks up recursively, so any invisible ancestor, such as a hidden container fragment,
        // makes this fragment invisible.
        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment != null && !isPageVisible(parentFragment)) {
            return false;
        }
        else {
            return isVisible(fragment);
        }
    }

    /**
     * 页面可见且对用户可见时开始页面统计
     */
    public static void onResume(Fragment fragment) {
        // Both checks must hold: the hint and the visibility can each be true on its own while the
        // fragment is not the one the user sees.
        if (isPageVisible(fragment) && fragment.getUserVisibleHint()) {
            PageAnalyticsManager.getInstance().onPageStart(fragment);
        }
    }

    /**
     * 页面可见且对用户可见时结束页面统计
     */
    public static void onPause(Fragment fragment) {
        if (isPageVisible(fragment) && fragment.getUserVisibleHint()) {
            PageAnalyticsManager.getInstance().onPageEnd(fragment);
        }
    }

    /**
     * 页面可见时，根据是否对用户可见开始或结束页面统计
     */
    public static void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        // Hint changes of fragments that are not shown are ignored; a later onResume or
        // onHiddenChanged handles those fragments instead.
        if (!isPageVisible(fragment)) {
            return;
        }

        if (isVisibleToUser) {
            PageAnalyticsManager.getInstance().onPageStart(fragment);
        }
        else {
            PageAnalyticsManager.getInstance().onPageEnd(fragment);
        }
    }

    /**
     * 显示或隐藏时开始或结束页面统计，并通知未隐藏的子 Fragment
     */
    public static void onHiddenChanged(Fragment fragment, boolean hidden) {
        // Skipped when the fragment is detached or its host activity reports it is not on top, so
        // changes behind another screen are not counted.
        if (!fragment.isAdded()) {
            return;
        }

        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof AppActivity && !((AppActivity) activity).isOnTop()) {
            return;
        }
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isOnTop()) {
            return;
        }

        List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();

        // 隐藏时先通知子 Fragment，再处理自己
        if (hidden && fragments != null) {
            // Children hidden on their own are skipped, because the parent's change does not alter
            // their state.
            for (Fragment childFragment : fragments) {
                if (childFragment == null || childFragment.isHidden()) {
                    continue;
                }

                childFragment.onHiddenChanged(true);
            }
        }

        // Only fragments with a true user-visible hint are tracked, matching onResume and onPause.
        if (fragment.getUserVisibleHint()) {
            if (hidden) {
                PageAnalyticsManager.getInstance().onPageEnd(fragment);
            }
            else {
                PageAnalyticsManager.getInstance().onPageStart(fragment);
            }
        }

        // 显示时先处理自己，再通知子 Fragment
        if (!hidden && fragments != null) {
            // On show, the fragment starts before its children, and each start ends the one
            // before, so the innermost visible named child becomes the recorded page.
            for (Fragment childFragment : fragments) {
                if (childFragment == null || childFragment.isHidden()) {
                    continue;
                }

                childFragment.onHiddenChanged(false);
            }
        }
    }
}
