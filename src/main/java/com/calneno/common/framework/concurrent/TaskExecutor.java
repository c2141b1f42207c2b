/*
 * Owns the shared thread pool that Task uses by default and reports queue drains to one listener.
 * The pool has CPU_COUNT + 1 core and maximum threads, a queue capped at 128 waiting tasks, and
 * threads named "ZZC #1", "ZZC #2" and so on. The queue subclass calls the registered listener
 * after each retrieval, peek or removal call, which lets TaskManager feed in more tasks as space
 * frees up.
 */
package com.calneno.common.framework.concurrent;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TaskExecutor 统一管理CPU核心, THREAD_POOL_EXECUTOR 线程池运行任务
 *
 */
class TaskExecutor {

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Starts at 1 and is atomic, so threads created concurrently never share a number.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "ZZC #" + mCount.getAndIncrement());
        }
    };

    /**
     * Bounded queue: once all threads are busy and 128 tasks are waiting, a further execute is
     * rejected with RejectedExecutionException by the pool's default policy.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(ExecutorConfig.BLOCKINGQUEUE_SIZE){

                @Override
                public Runnable take() throws InterruptedException {
                    // Each call notifies the listener, which in TaskManager posts a rescheduling
                    // pass to the main thread.
                    Runnable runnable = super.take();
                    if (QUEUR_SIZE_CHANGE_LISTENER != null) {
                        QUEUR_SIZE_CHANGE_LISTENER.onDecrease();
                    }
                    return runnable;
                }

                @Override
                public Runnable poll() {
                    Runnable runnable = super.poll();
                    if (QUEUR_SIZE_CHANGE_LISTENER != null) {
                        QUEUR_SIZE_CHANGE_LISTENER.onDecrease();
                    }
                    return runnable;
                }

                @Override
                public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
                    // The listener is notified even when the wait times out and null is returned,
                    // so an idle worker also triggers a rescheduling pass.
                    Runnable runnable = super.poll(timeout, unit);
                    if (QUEUR_SIZE_CHANGE_LISTENER != null) {
                        QUEUR_SIZE_CHANGE_LISTENER.onDecrease();
                    }
                    return runnable;
                }

                @Override
                public Runnable peek() {
                    Runnable runnable = super.peek();
                    if (QUEUR_SIZE_CHANGE_LISTENER != null) {
                        QUEUR_SIZE_CHANGE_LISTENER.onDecrease();
                    }
                    return runnable;
                }

                @Override
                public boolean remove(Object o) {
                    boolean removeResult = super.remove(o);
                    if (QUEUR_SIZE_CHANGE_LISTENER != null) {
                        QUEUR_SIZE_CHANGE_LISTENER.onDecrease();
                    }
                    return removeResult;
                }

                @Override
                public Runnable remove() {
                    Runnable runnable = super.remove();
                    if (QUEUR_SIZE_CHANGE_LISTENER != null) {
                        QUEUR_SIZE_CHANGE_LISTENER.onDecrease();
                    }
                    return runnable;
                }

                @Override
                public boolean removeAll(Collection<?> c) {
                    // Notifies once per call, however many elements were removed.
                    boolean removeResult = super.removeAll(c);
                    if (QUEUR_SIZE_CHANGE_LISTENER != null) {
                        QUEUR_SIZE_CHANGE_LISTENER.onDecrease();
                    }
                    return removeResult;
                }

                @Override
                public void clear() {
                    super.clear();
                    if (QUEUR_SIZE_CHANGE_LISTENER != null) {
                        QUEUR_SIZE_CHANGE_LISTENER.onDecrease();
                    }
                }
            };

    /**
     * Core and maximum sizes are equal, so the pool never grows past CPU_COUNT + 1 threads; 8
     * processors give 9 threads, and further tasks wait in the queue. allowCoreThreadTimeOut below
     * lets even core threads exit after 60 idle seconds.
     */
    static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(ExecutorConfig.CORE_POOL_SIZE, ExecutorConfig.MAX_POOL_SIZE, ExecutorConfig.KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    /**
     * A single static slot: registering replaces the previous listener, and null means no
     * notifications are sent.
     */
    static QueueSizeChangedListener QUEUR_SIZE_CHANGE_LISTENER;

    static {
        ((ThreadPoolExecutor) THREAD_POOL_EXECUTOR).allowCoreThreadTimeOut(true);
    }

    /**
     * Counts waiting tasks only, so 0 does not mean the pool is idle.
     */
    static int getBlockingQueueSize(){
        return sPoolWorkQueue.size();
    }

    static void registerQueueSizeChangedListener(QueueSizeChangedListener sizeChangedListener) {
        TaskExecutor.QUEUR_SIZE_CHANGE_LISTENER = sizeChangedListener;
    }

    /**
     * onDecrease is called on whatever thread touched the queue, often a pool worker.
     * TaskManager's implementation hands the work off to the main thread.
     */
    interface QueueSizeChangedListener {
        void onDecrease();
    }
}
