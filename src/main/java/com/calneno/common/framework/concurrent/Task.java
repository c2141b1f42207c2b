/*
 * Runs one unit of work from doWork either on the shared pool or on the main thread, and delivers
 * its result on the main looper. start hands the task to TaskManager, which calls realStart on the
 * main thread. realStart runs the optional prefix, wraps run() in a FutureTask and dispatches it.
 * When the work ends, postResult messages InternalHandler, and finish then calls the result
 * callback and the suffix unless the task was cancelled or threw. Status moves PENDING, RUNNING,
 * COMPLETED, and realStart rejects a task that is running or completed.
 */
package com.calneno.common.framework.concurrent;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步任务
 */

public abstract class Task<Result> implements Runnable {

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int DEFAULT_EXECUTE_PRIORITY = 0;

    /**
     * Set by cancel or by a throwing doWork. realStart, finish and publishProgress check it to
     * suppress the work, callbacks and progress.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set as soon as the callable begins, so done() can tell whether the callable has already
     * posted the result itself.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private final InternalHandler mMainHandler;
    private Runnable mPrefixRunnable;
    private Runnable mSuffixRunnable;
    private IResultCallback<Result> mResultCallback;
    private Status mStatus = Status.PENDING;
    private FutureTask<Result> mFuture;
    private Result mResult;
    private boolean mRunOnUIThread;
    private Executor mExecutorService;
    /**
     * Passed to setThreadPriority for whichever thread runs the work. The constructor sets it to
     * 0.
     */
    private final int mExecutePriority;

    /**
     * Runs nothing directly. TaskManager queues the task and later calls realStart on the main
     * thread, possibly after other queued tasks.
     */
    public final void start(){
        TaskManager.getInstance().submit(this);
    }

    void realStart(){
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cann't execute task: the task is already running.");
                case COMPLETED:
                    throw new IllegalStateException("Cann't execute task: the task has already been executed.");
                default:
                    break;
            }
        }
        // A task cancelled while pending ends here: no prefix, work, callback or suffix runs.
        if (mCancelled.get()) {
            mStatus = Status.COMPLETED;
            return;
        }
        mStatus = Status.RUNNING;

        // Runs synchronously on the thread calling realStart (the main thread when started through
        // TaskManager), before the work is dispatched.
        if(mPrefixRunnable != null){
            mPrefixRunnable.run();
        }

        Callable<Result> callable = new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                mTaskInvoked.set(true);

                Result result = null;
                try {
                    android.os.Process.setThreadPriority(mExecutePriority);
                    Task.this.run();
                    Binder.flushPendingCommands();
                } catch (Throwable t) {
                    // Marking the task cancelled makes finish skip the callback and the suffix.
                    // The rethrown throwable is then stored by the FutureTask.
                    mCancelled.set(true);
                    throw t;
                } finally {
                    // The nested finally makes postResult run even after a throw, so an invoked
                    // task still reaches finish and COMPLETED. In that case mResult is still null.
                    try {
                        result = mResult;
                    } finally {
                        postResult(mResult);
                    }
                }
                return result;
            }
        };
        mFuture = new FutureTask<Result>(callable) {
            @Override
            protected void done() {
                super.done();
                // A future cancelled before its callable ran never posts from inside the callable,
                // so it posts here instead. finish then sees mCancelled and only marks the task
                // COMPLETED. The flag also prevents a second post after a normal run.
                if (!mTaskInvoked.get()) {
                    postResult(mResult);
                }
            }
        };

        // The future runs inside a main-thread message, so doWork and the priority change both
        // apply to the main thread.
        if(mRunOnUIThread){
            mMainHandler.post(mFuture);
        } else {
            if(mExecutorService == null){
                // Defaults to the shared pool when no executor was set.
                mExecutorService = TaskExecutor.THREAD_POOL_EXECUTOR;
            }
            mExecutorService.execute(mFuture);
        }
    }

    public Task(){
        mExecutePriority = DEFAULT_EXECUTE_PRIORITY;
        // The handler is bound to the main looper, so finish and onProgressUpdate run on the main
        // thread no matter which thread posts.
        mMainHandler = new InternalHandler();
    }

    private void postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = mMainHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(Task.this, result));
        message.sendToTarget();
    }

    /**
     * The callback runs before the suffix. Both are skipped after cancel or after doWork threw,
     * but the status becomes COMPLETED either way.
     */
    private void finish(Result result) {
        if (!mCancelled.get()) {
            if(mResultCallback != null){
                mResultCallback.onResult(result);
            }
            if(mSuffixRunnable != null){
                mSuffixRunnable.run();
            }
        }
        mStatus = Status.COMPLETED;
    }

    protected abstract Result doWork();

    @Override
    public void run() {
        // Stores the result for the callable's finally block, which reads mResult and posts it.
        mResult = doWork();
    }

    /**
     * Called on the main thread through InternalHandler with the percent carried by a progress
     * message. Does nothing by default.
     */
    protected void onProgressUpdate(int percent){ }

    private void publishProgress(int percent) {
        if (!mCancelled.get()) {
            Message message = mMainHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new TaskResult<Integer>(Task.this, percent));
            message.sendToTarget();
        }
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // A pending task has no future yet; it stays in the manager's queue, and realStart then
        // ends it without running it.
        mCancelled.set(true);
        if(mStatus == Status.PENDING){
            return true;
        }
        // After dispatch, cancellation goes to the FutureTask. Passing true interrupts a running
        // pool thread, and the call returns false if the work had already finished.
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public enum Status {
        PENDING,
        RUNNING,
        COMPLETED,
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is a TaskResult, and mData holds either the result or an Integer percent,
            // depending on msg.what.
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result

                    result.mTask.finish(result.mData);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate((int)result.mData);
                    break;
            }
        }
    }

    /**
     * Pairs the posting task with its payload, so one static handler class can route messages for
     * many tasks.
     */
    private static class TaskResult<Data>{
        final Task mTask;
        final Data mData;

        TaskResult(Task task, Data data){
            mTask = task;
            mData = data;
        }
    }

    /**
     * Sets hooks directly on the wrapped Task before start. build returns that same instance, so
     * building twice yields one task, not two.
     */
    public final static class Builder<T> {
        private final Task<T> mTask;

        private Builder(Task task) {
            mTask = task;
        }

        public Builder withPrefixRunnable(Runnable prefixRunnable) {
            mTask.mPrefixRunnable = prefixRunnable;
            return this;
        }

        public Builder withSuffixRunnable(Runnable suffixRunnable) {
            mTask.mSuffixRunnable = suffixRunnable;
            return this;
        }

        /**
         * Passing true dispatches the future to the main thread instead of the pool.
         */
        public Builder runUIThread(boolean runOnUIThread) {
            mTask.mRunOnUIThread = runOnUIThread;
            return this;
        }

        public Builder withResultCallback(IResultCallback resultCallback) {
            mTask.mResultCallback = resultCallback;
            return this;
        }

        public Task build() {
            return mTask;
        }
    }

    public static Builder createBuilder(final Runnable runnable){
        // Wraps a Runnable as a task whose result is always null, so a result callback receives
        // null.
        return new Builder(new Task() {

            @Override
            protected Object doWork() {
                runnable.run();
                return null;
            }
        });
    }

    public static Builder createBuilder(final Task task){
        return new Builder(task);
    }

    /**
     * Same Runnable wrapper as createBuilder, but without a builder, for tasks that need no hooks.
     */
    public static Task build(final Runnable runnable){
        return new Task() {
            @Override
            protected Object doWork() {
                runnable.run();
                return null;
            }
        };
    }

}
