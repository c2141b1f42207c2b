package com.zentafen.m;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zentafen.m.utils.LogUtils;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

    /**
     * Set in onCreate. getInstance() returns null before that.
     */
    private static MainApplication sInstance;

    /**
     * 存活的 Activity，最早打开的在前，最后一个在最上层
     */
    private final List<Activity> mActivities = new ArrayList<>();

    /**
     * "show" after an activity was started, "hide" after one was stopped: the visibility of the
     * activity whose state changed last, i.e. of the page that asks when it is shown or hidden.
     */
    private String mVisibilityStatus = "hide";

    /**
     * 是否正式环境，Flutter 通过 setEvn 切换
     */
    private boolean isOnline = true;

    public static MainApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initializers below run, so getInstance() is non-null during them.
        sInstance = this;
        Utils.init(this);
        // Registered before the initializers, so every activity created from then on is tracked.
        registerActivityLifecycleCallbacks(new ActivityCallbacks());
        LogUtils.init();
        ZZCInitializer.initOnApplicationCreated();
        ZZCInitializer.initCordovaEx();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Activity> getActivitiyLists() {
        return mActivities;
    }

    /**
     * @param offset 相对当前（最上层）Activity 的层级，需为负数，-1 为上一页
     * @return 目标 Activity，不存在时为 null
     */
    public Activity getJumpActivity(int offset) {
        // Example with 3 activities: offset -1 gives index 1, the previous page. Offset -3 gives
        // index -1, so null. Offset 0 or more is always null.
        int index = mActivities.size() - 1 + offset;
        if (offset >= 0 || index < 0) {
            return null;
        }
        return mActivities.get(index);
    }

    /**
     * @param offset 相对当前 Activity 的层级，需为负数
     * @return 回退到目标 Activity 时需要关闭的 Activity（目标之上的全部，含当前），目标不存在时为 null
     */
    public List<Activity> getNeedFinishActivitys(int offset) {
        int index = mActivities.size() - 1 + offset;
        if (offset >= 0 || index < 0) {
            return null;
        }
        // Example with 4 activities and offset -2: index 1, so activities 2 and 3 are returned. It
        // is a copy because finishing them removes them from mActivities.
        return new ArrayList<>(mActivities.subList(index + 1, mActivities.size()));
    }

    public String getVisibilityStatus() {
        return mVisibilityStatus;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    private class ActivityCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Added at creation, so the list is in creation order.
            mActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mVisibilityStatus = "show";
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mVisibilityStatus = "hide";
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removed on destroy, so only living activities stay in the list.
            mActivities.remove(activity);
        }
    }
}
