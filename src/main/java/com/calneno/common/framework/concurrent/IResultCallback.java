/*
 * Task.finish invokes this on the main thread with the work's result, unless the task was
 * cancelled.
 */
package com.calneno.common.framework.concurrent;

/**
 * 任务结果回调
 */

public interface IResultCallback<T> {
    void onResult(T result);
}
