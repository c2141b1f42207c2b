/*
 * Feeds submitted tasks to the pool in submission order without overfilling its bounded queue.
 * submit posts to the main thread, so mTasks is touched and realStart is called only there. Each
 * submit starts at most one task. Each queue decrease that TaskExecutor reports reposts a batch
 * pass, which starts up to 64 more tasks while fewer than 64 are waiting.
 */
package com.calneno.common.framework.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * 任务管理类
 */

class TaskManager implements TaskExecutor.QueueSizeChangedListener{
    private final static int SCHEDULE_BULK_SIZE = 64;
    private final ArrayDeque<Task<?>> mTasks = new ArrayDeque<Task<?>>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mBatScheduleRunnable = new Runnable() {
        @Override
        public void run() {
            if(mTasks.size() <= 0){
                return;
            }
            // For example, 20 waiting tasks allow a batch of up to 64, which leaves at most 84
            // queued, below the cap of 128.
            if(TaskExecutor.getBlockingQueueSize() >= SCHEDULE_BULK_SIZE){
                return;
            }
            for(int i = 0; i<SCHEDULE_BULK_SIZE; i++){
                if(!scheduleOne()){
                    break;
                }
            }
        }
    };

    private TaskManager() {
        TaskExecutor.registerQueueSizeChangedListener(this);
    }

    private static final class Holder{
        /**
         * Created on the first getInstance call, which also registers the manager as
         * TaskExecutor's listener.
         */
        static final TaskManager sInstance = new TaskManager();
    }

    static TaskManager getInstance(){
        return Holder.sInstance;
    }

    void submit(final Task task){
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // ArrayDeque rejects null, so submitting a null task throws on the main thread.
                mTasks.offer(task);
                schedule();
            }
        });
    }

    private void schedule(){
        // Keeps one slot spare: with 127 or more tasks waiting, the new task stays in mTasks until
        // a later batch pass.
        if(TaskExecutor.getBlockingQueueSize() >= (ExecutorConfig.BLOCKINGQUEUE_SIZE - 1)){
            return;
        }
        scheduleOne();
    }

    private boolean scheduleOne(){
        Task nextTask = mTasks.poll();

        if(nextTask == null){
            return false;
        }

        nextTask.realStart();

        return true;
    }

    @Override
    public void onDecrease() {
        // Removing before posting collapses many notifications from busy workers into a single
        // pending batch pass.
        mMainHandler.removeCallbacks(mBatScheduleRunnable);
        mMainHandler.post(mBatScheduleRunnable);
    }
}
