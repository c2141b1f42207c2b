/*
 * Pool sizing read by TaskExecutor: a queue of 128, processor count plus one threads, and a
 * 60-second idle timeout.
 */
package com.calneno.common.framework.concurrent;

/**
 * 线程池配置项
 */

class ExecutorConfig {
    static final int BLOCKINGQUEUE_SIZE = 128;
    /**
     * Read once when the class loads, so later changes in available processors are ignored.
     */
    static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
    static final int KEEP_ALIVE_SECONDS = 60;
}
