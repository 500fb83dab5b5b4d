/*
 * Counts outstanding acquire calls atomically, so any thread can ask whether work is still in
 * progress.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class to keep track of business and idleness.
 */
public class BusyCounter {

    private final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Inform the object that it will contribute to the business.
     */
    public final void acquire() {
        counter.incrementAndGet();
    }

    /**
     * Inform the object that the reason for business no longer matters.
     */
    public final void release() {
        counter.decrementAndGet();
    }

    /**
     * @return true if the counter is not zero
     */
    public final boolean isBusy() {
        assert (counter.get() >= 0) : "Mismatched start and stop; the counter is below zero.";
        // Example: two acquire calls and one release leave 1, which reports busy. A negative count
        // also reports busy, and the assertion above fires only when assertions are enabled.
        return counter.get() != 0;
    }

}
