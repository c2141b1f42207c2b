package com.calneno.common.tool.rx;

import org.junit.Test;

import java.io.IOException;

import io.reactivex.Observable;

public class SingleSubcribeTransformerTest {

    /** A stream that took the first item and then failed leaves the next stream free. */
    @Test
    public void nextStreamPassesAfterOneFailedPastItsFirstItem() {
        // One transformer instance is shared by both streams. The second must still emit although
        // the first ended in an error.
        SingleSubcribeTransformer keepFirst = new SingleSubcribeTransformer();
        Observable.just(1).concatWith(Observable.error(new IOException("offline"))).compose(keepFirst)
                .test().assertValue(1).assertError(IOException.class);
        Observable.just(2).compose(keepFirst).test().assertValue(2).assertComplete();
    }
}
