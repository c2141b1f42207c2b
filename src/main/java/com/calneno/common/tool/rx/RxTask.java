package com.calneno.common.tool.rx;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Runs a block once on a scheduler; with a scope provider only while its lifecycle allows (checked
 * when the block is about to run). Usage:
 * {@code RxTask.runOnMain().scopeProvider(TaskLifecycleScopeProvider.from(activity)).subscribe(v -> ...)}.
 */
public class RxTask {

    private final Scheduler mScheduler;
    private TaskLifecycleScopeProvider mScopeProvider;

    private RxTask(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    /**
     * A task for the main thread.
     */
    public static RxTask runOnMain() {
        return new RxTask(AndroidSchedulers.mainThread());
    }

    /**
     * Optional; without it the block always runs.
     */
    public RxTask scopeProvider(TaskLifecycleScopeProvider scopeProvider) {
        mScopeProvider = scopeProvider;
        return this;
    }

    /**
     * Schedules the block; it gets this task as its value. Errors in it are printed.
     */
    public Disposable subscribe(Consumer<Object> block) {
        // observeOn moves the filter and block to mScheduler, so even on the main thread the block
        // runs later, after the current message.
        return Observable.<Object>just(this)
                .observeOn(mScheduler)
                .filter(v -> mScopeProvider == null || mScopeProvider.shouldDoByLifecycle())
                .subscribe(block, Throwable::printStackTrace);
    }
}
