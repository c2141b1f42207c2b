/*
 * Tracks the one page currently being timed and forwards its start and end events to UmengUtils.
 * Activity resume and pause go through onPageStart and onPageEnd, and FragmentUtils drives the
 * same two methods for fragments. The singleton holds the current page weakly, together with its
 * resolved name. Starting a new page first ends the recorded one, so at most one page is open at a
 * time.
 */
package com.zentafen.m.tool.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.zentafen.m.utils.UmengUtils;

import java.lang.ref.WeakReference;

public class PageAnalyticsManager {

    private static PageAnalyticsManager sInstance = new PageAnalyticsManager();

    // 当前页面记录
    private WeakReference<Object> page;
    /**
     * Set only together with page, and cleared together with it by the private onPageEnd, so a
     * non-null name means a page is recorded.
     */
    private String pageName = null;

    private PageAnalyticsManager() {
    }

    public static PageAnalyticsManager getInstance() {
        return sInstance;
    }

    public void onActivityResume(Activity activity) {
        onPageStart(activity);
        UmengUtils.onResume(activity);
    }

    public void onActivityPause(Activity activity) {
        onPageEnd(activity);
        UmengUtils.onPause(activity);
    }

    /**
     * 若传入null，或当前page已经启动，都不执行操作
     * 若当前page与上次记录的页面不一致，则退出上次记录页面，并启动当前页面
     */
    public void onPageStart(Object fragment) {
        if (fragment == null ) {
            return;
        }

        // 当前page已经启动
        if (null != page && fragment.equals(page.get())) {
            return;
        }

        String newPageName = PageAnalyticsUtils.getPageName(fragment);
        if (TextUtils.isEmpty(newPageName)) {
            return;
        }

        // Closes the previous page before opening this one, so Umeng never sees two open pages.
        if (!TextUtils.isEmpty(this.pageName)) {
            onPageEnd(this.pageName);
        }

        this.pageName = newPageName;
        this.page = new WeakReference<>(fragment);
        UmengUtils.onPageStart(newPageName);
    }

    /**
     * 若传入null，或当前page已经结束，或传入页面没有页面名称，都不执行操作
     */
    public void onPageEnd(Object fragment) {
        if (fragment == null) {
            return;
        }

        // Returns when nothing is recorded or the recorded page was garbage-collected; in the
        // second case pageName is kept and is ended when the next page starts.
        if (null == page || null == page.get()) {
            return;
        }

        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        // The argument only needs to resolve to a name, and the event ends the recorded pageName
        // whichever page that is; getPageName throws IllegalArgumentException for objects that are
        // not an Activity or Fragment.
        if (TextUtils.isEmpty(PageAnalyticsUtils.getPageName(fragment))) {
            return;
        }

        onPageEnd(pageName);
    }

    /**
     * Clears the state before reporting, so the next onPageStart treats any page as new.
     */
    private void onPageEnd(String pageName) {
        // 重置当前page记录
        this.pageName = null;
        this.page = null;

        UmengUtils.onPageEnd(pageName);
    }
}
