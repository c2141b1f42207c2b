/*
 * Runs image compression jobs on a process-wide pool of one or two named threads and signals
 * completion on the main thread. executeImageCompress hands the scheduling to ThreadManager's
 * pool. It submits one ImageCompressRunnable per list entry, all sharing a CountDownLatch, waits
 * until every entry has counted down, then posts the callback through a lazily created main-looper
 * Handler. cancel and the submission loop lock the same instance, and ImageCompressRunnable checks
 * isShutdown so that work drained during cancel ends early.
 */
package com.calneno.common.tool.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.image.ImageInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @desc 图片压缩调度器。
 */

public class ImageCompressExecutor implements Executor {
    private static final String TAG = "ImageCompressExecutor";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ImageCompressExecutor sExecutor = null;
    private static Handler sMainThreadHandler;

    public static ImageCompressExecutor getInstance() {
        if (null == sExecutor) {
            sExecutor = new ImageCompressExecutor();
        }
        return sExecutor;
    }

    /**
     * Numbers threads from 1, giving names such as ImageCompressExecutor #1 and
     * ImageCompressExecutor #2.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r,
                    "ImageCompressExecutor #"
                            + mCount.getAndIncrement());
        }
    };

    private ExecutorService mThreadPoolExecutor;


    private synchronized static Handler getMainThreadHandler() {
        if (null == sMainThreadHandler) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return sMainThreadHandler;
    }

    private ImageCompressExecutor() {

        // Devices reporting four or more cores get two worker threads, and all others get one.
        if (AppUtils.getCpuCoreCount() >= 4) {
            mThreadPoolExecutor = Executors.newFixedThreadPool(2, sThreadFactory);
        } else {
            mThreadPoolExecutor = Executors.newSingleThreadExecutor(sThreadFactory);
        }
    }

    @Override
    public void execute(Runnable command) {
        mThreadPoolExecutor.execute(command);
    }

    /**
     * shutdownNow interrupts running work and makes isShutdown true; the ImageCompressRunnables it
     * takes off the queue are run here while it is, so each returns early and counts its latch
     * down. The replacement pool has one thread and does not use sThreadFactory's names.
     */
    public synchronized void cancel() {
        Log.e(TAG, "cancel");
        for (Runnable queued : mThreadPoolExecutor.shutdownNow()) {
            if (queued instanceof ImageCompressRunnable) {
                queued.run();
            }
        }
        mThreadPoolExecutor = null;
        mThreadPoolExecutor = Executors.newSingleThreadExecutor();
    }

    public boolean isShutdown() {
        return mThreadPoolExecutor.isShutdown();
    }

    /**
     * 执行图片压缩操作。
     *
     * @param context    {@link Context}
     * @param pictrues   未压缩的图片列表
     * @param onComplete 压缩完成后的{@link Runnable}，其会在主线程被回调，注意不要有阻塞操作
     */
    public void executeImageCompress(final Context context, final ArrayList<? extends ImageInfo> pictrues,
                                     final Runnable onComplete) {
        // A null or empty list returns at once, and onComplete is never run.
        if (pictrues == null || pictrues.size() == 0) {
            return;
        }

        // Waiting on the latch happens on ThreadManager's pool rather than on the caller's thread,
        // with a delay argument of 200.
        ThreadManager.postDelayed(ThreadManager.THREAD_POOL, new Runnable() {

            @Override
            public void run() {
                // One count per entry. Each ImageCompressRunnable counts down in its finally
                // block, so early returns and failures still release the wait.
                CountDownLatch countDownLatch = new CountDownLatch(pictrues.size());
                // Held like cancel, so the loop never submits to a pool that cancel has shut down.
                synchronized (ImageCompressExecutor.this) {
                    for (int i = 0; i < pictrues.size(); i++) {
                        mThreadPoolExecutor.execute(new ImageCompressRunnable(context, countDownLatch, pictrues, i));
                    }
                }

                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Because this sits in finally, the callback is posted even when the await is
                    // interrupted before all entries finish.
                    if (onComplete != null) {
                        try {
                            ImageCompressExecutor.getMainThreadHandler().post(onComplete);
                        } catch (Throwable e) {
                            Log.e(TAG, "executeImageCompress", e);
                        }
                    }
                }
            }
        }, 200l);
    }

}
