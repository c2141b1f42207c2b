package com.calneno.common.tool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on the main thread or on a shared background pool.
 */
public final class ThreadManager {

    /**
     * Thread type: the main thread.
     */
    public static final int THREAD_UI = 0;
    /**
     * Thread type: the background pool (any type other than {@link #THREAD_UI} runs there).
     */
    public static final int THREAD_POOL = 3;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sized to the CPU count plus one, for example 9 threads on 8 cores; core threads stay alive
     * once started.
     */
    private static final ScheduledExecutorService sPool = Executors.newScheduledThreadPool(
            Runtime.getRuntime().availableProcessors() + 1, new ThreadFactory() {
                // Numbers threads from 1 in creation order, giving names like "ThreadManager #1".
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "ThreadManager #" + mCount.getAndIncrement());
                }
            });

    private ThreadManager() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously here, so its effects are visible when the caller resumes.
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void execute(Runnable runnable) {
        // An exception from the runnable ends only that task: the scheduled pool keeps it in the
        // task's Future instead of ending the thread.
        sPool.execute(runnable);
    }

    /**
     * Runs runnable after delayMillis on the thread of that type.
     */
    public static void postDelayed(int threadType, Runnable runnable, long delayMillis) {
        if (threadType == THREAD_UI) {
            sMainHandler.postDelayed(runnable, delayMillis);
        } else {
            sPool.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
        }
    }
}
