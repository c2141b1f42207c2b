/*
 * Pairs a Context that is also a LifecycleOwner with a minimum Lifecycle.State, so a caller can
 * later check whether the owner has reached that state and get the Context back. A null Context,
 * or one that is not a LifecycleOwner, still produces an instance, but its check returns false and
 * getContext returns null.
 */
package com.calneno.common.tool.rx;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

// 通过LifecycleScopeProvider实例，可以获取对应的Context和判断Context的Lifecycle是否在指定的状态
public class TaskLifecycleScopeProvider {
    private LifecycleOwner mLifecycleOwner;
    private Lifecycle.State mAtLeast;

    private TaskLifecycleScopeProvider() {
    }

    private TaskLifecycleScopeProvider(LifecycleOwner lifecycleOwner, Lifecycle.State state) {
        mAtLeast = state;
        mLifecycleOwner = lifecycleOwner;
    }

    /**
     * The default threshold INITIALIZED makes the check pass for any lifecycle state except
     * DESTROYED.
     */
    public static TaskLifecycleScopeProvider from(Context context) {
        LifecycleOwner lifecycleOwner = null;
        if (context != null && context instanceof LifecycleOwner)
            lifecycleOwner = (LifecycleOwner) context;
        return from(lifecycleOwner, Lifecycle.State.INITIALIZED);
    }

    public static TaskLifecycleScopeProvider from(Context context, Lifecycle.State state) {
        LifecycleOwner lifecycleOwner = null;
        if (context != null && context instanceof LifecycleOwner)
            lifecycleOwner = (LifecycleOwner) context;
        return from(lifecycleOwner, state);
    }

    private static TaskLifecycleScopeProvider from(LifecycleOwner lifecycleOwner, Lifecycle.State state) {
        return new TaskLifecycleScopeProvider(lifecycleOwner, state);
    }

    /**
     * False when no owner was captured or the state is null; for example, a threshold of STARTED
     * with the owner at CREATED also gives false.
     */
    public boolean shouldDoByLifecycle() {
        if (mLifecycleOwner != null && mAtLeast != null)
            return mLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(mAtLeast);
        return false;
    }

    public Context getContext() {
        if (mLifecycleOwner != null && mLifecycleOwner instanceof Context)
            return (Context) mLifecycleOwner;
        return null;
    }
}
