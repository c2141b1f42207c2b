package com.calneno.common.tool.rx;

import com.calneno.common.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stateful transformer: counter and isEnd are shared by every stream it is applied to, so one
 * instance coordinates a group of subscriptions.
 */
public class SingleSubcribeTransformer implements ObservableTransformer {
    public static final int MODE_KEEP_FIRST = 1;
    public static final int MODE_KEEP_LAST = 2;

    private int mode = MODE_KEEP_FIRST;
    private final AtomicLong counter = new AtomicLong();
    private final AtomicBoolean isEnd = new AtomicBoolean(true);

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isEnd() {
        return isEnd.get();
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        isEnd.set(false);
        if (MODE_KEEP_FIRST == mode)
            //只有第一个有效
            return upstream.takeWhile(new Predicate() {
                        @Override
                        public boolean test(Object o) {
                            // Only the first item ever seen passes; counter stays 1 until a
                            // stream ends and resets it, so overlapping streams end at their
                            // first item.
                            return counter.getAndSet(1) == 0;
                        }
                    })
                    .doOnComplete(new Action() {
                        @Override
                        public void run() {
                            // Reset on completion, and in doFinally below also on error or
                            // dispose.
                            counter.set(0);
                        }
                    })
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            counter.set(0);
                            isEnd.set(true);
                        }
                    });
        else if (MODE_KEEP_LAST == mode) {
            // Each apply stamps its own time into counter; a later apply overwrites it, and older
            // streams then drop every further item.
            final long subscribeOnTime = DateUtils.currentTimeMillis();
            counter.set(subscribeOnTime);
            // 直到最后一个才有效
            upstream = upstream.filter(new Predicate() {
                        @Override
                        public boolean test(Object o) {
                            // Two applies in the same millisecond share a stamp, so both streams
                            // pass items.
                            return subscribeOnTime == counter.get();
                        }
                    })
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            isEnd.set(true);
                        }
                    });
        }
        // For an unknown mode the upstream is returned unchanged and isEnd stays false.
        return upstream;
    }
}
