/*
 * Checks how a started Task runs: the work goes to a pool thread named "ZZC #n", and the prefix,
 * result and suffix hooks are posted to the main looper, which the test runs by hand through
 * idleUntil. The cases cover the order of those hooks, a doWork that throws, a cancel issued
 * before the main looper has run the start, and more tasks than the pool and its queue can hold at
 * once. Each case also starts a marker task, to prove that the pool keeps running the later tasks.
 */
package com.calneno.common.framework.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Gives "main" when called on the main looper's thread and otherwise the thread's name, so
     * each recorded event shows where that hook ran.
     */
    private static String where() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName();
    }

    /** Runs the main looper until done holds (background work posts its results there). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 20 s deadline makes a task that never finishes fail the later assertions instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Messages on the main looper run only when the test idles it, so results posted from
            // pool threads are delivered here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last drain after the condition holds or time runs out, so anything posted after the
        // final check is still delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRunsWorkOnPoolAndPrefixResultSuffixOnMain() throws Exception {
        // The list is synchronized because pool threads and the main thread append to it at the
        // same time.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // the form ZZCInitializer uses
        Task.build(() -> events.add("runnable@" + where())).start();
        Task.createBuilder(new Task<String>() {
                    @Override
                    protected String doWork() {
                        events.add("work@" + where());
                        return "done";
                    }
                })
                .withPrefixRunnable(() -> events.add("prefix@" + where()))
                .withResultCallback(result -> events.add("result " + result + "@" + where()))
                .withSuffixRunnable(() -> events.add("suffix@" + where()))
                .build().start();
        // start() only queues on the main thread
        assertTrue(events.isEmpty());

        // Five events are expected: runnable, prefix, work, result and suffix.
        idleUntil(() -> events.size() == 5);

        // the two tasks run side by side; each keeps its own order
        String all = events.toString();
        // The plain runnable task has no fixed place among the other task's events, so the test
        // only checks that it ran on a pool thread and then drops it.
        assertTrue(all, all.matches(".*runnable@ZZC #\\d+.*"));
        events.removeIf(e -> e.startsWith("runnable@"));
        // With the runnable event removed, index 1 must be the work event, which puts it after
        // prefix and before result.
        assertTrue(all, events.get(1).matches("work@ZZC #\\d+"));
        events.remove(1);
        assertEquals("[prefix@main, result done@main, suffix@main]", events.toString());
    }

    @Test
    public void failedWorkSkipsResultAndSuffixAndPoolGoesOn() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // doWork throws here, so the test expects neither the result callback nor the suffix to
        // run.
        Task.createBuilder(new Task<String>() {
                    @Override
                    protected String doWork() {
                        throw new IllegalStateException("boom");
                    }
                })
                .withResultCallback(result -> events.add("result"))
                .withSuffixRunnable(() -> events.add("suffix"))
                .build().start();
        // A task built from a Runnable reports a null result, which is why the wait below looks
        // for "next result null".
        Task.createBuilder(() -> events.add("next"))
                .withResultCallback(result -> events.add("next result " + result))
                .build().start();

        // The test waits on the second task, because the failed one adds no event of its own.
        idleUntil(() -> events.contains("next result null"));

        assertEquals("[next, next result null]", events.toString());
    }

    @Test
    public void cancelBeforeTheManagerRunsItStopsTheTask() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        Task task = Task.createBuilder(() -> events.add("work"))
                .withPrefixRunnable(() -> events.add("prefix"))
                .withResultCallback(result -> events.add("result"))
                .withSuffixRunnable(() -> events.add("suffix"))
                .build();
        // start() only posts to the main looper, so the cancel below comes before the task has
        // been scheduled, and the test expects it to return true.
        task.start();
        assertTrue(task.cancel(true));
        // This marker task has its result delivered after the cancelled task would have had its
        // chance to run.
        Task.createBuilder(() -> events.add("next"))
                .withResultCallback(result -> events.add("next result"))
                .build().start();

        idleUntil(() -> events.contains("next result"));

        // None of the cancelled task's prefix, work, result or suffix events may appear.
        assertEquals("[next, next result]", events.toString());
    }

    @Test
    public void moreTasksThanPoolQueueHoldsAllRun() throws Exception {
        // The gate keeps every task blocked, so the workers and the queue stay full while the
        // remaining tasks are submitted.
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        // every worker busy plus a full queue (128) plus some that TaskManager must hold back
        int count = ExecutorConfig.MAX_POOL_SIZE + ExecutorConfig.BLOCKINGQUEUE_SIZE + 70;
        for (int i = 0; i < count; i++) {
            Task.build(() -> {
                try {
                    // The await is bounded, so a failing case cannot leave pool threads blocked
                    // forever.
                    gate.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                ran.incrementAndGet();
            }).start();
        }
        try {
            // schedules what fits; without the hold-back the pool would reject the rest
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Counting down in finally releases the blocked workers even if idling the looper
            // throws.
            gate.countDown();
        }

        // Reaching count needs the held-back tasks to be handed to the pool as workers free up.
        idleUntil(() -> ran.get() == count);

        assertEquals(count, ran.get());
    }
}
