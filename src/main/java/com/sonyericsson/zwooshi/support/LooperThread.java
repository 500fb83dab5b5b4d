/*
 * Thread that prepares a Looper, builds a subclass-supplied Handler, signals readiness through a
 * CountDownLatch, and then loops forever. Callers start it with startAndGetLatch and await the
 * latch before using getHandler; before that, getHandler may return null.
 */
package com.sonyericsson.zwooshi.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Support for working more easily with {@link android.os.Looper} in new Threads.
 *
 */
public abstract class LooperThread extends Thread {

    /**
     * Latch that gets counted down when the looper is ready.
     */
    private final CountDownLatch readyLatch;

    /**
     * The handler that, once non-null:s signals the looper has been set up.
     */
    private Handler handler;

    /**
     * Creates a new {@link android.os.Looper}-thread.
     *
     * @param readyLatch {@link java.util.concurrent.CountDownLatch
     * CountDownLatch} that will be countet down once the looper is set up.
     */
    public LooperThread(CountDownLatch readyLatch) {
        // The latch is supplied by the caller and is counted down once, so a count of 1 opens it
        // on this thread's readiness alone.
        this.readyLatch = readyLatch;
    }

    /**
     * Creates the handler to use for this thread.
     *
     * @return The handler.
     */
    protected abstract Handler createHandler();

    /**
     * Starts the thread and returns {@link java.util.concurrent.CountDownLatch
     * CountDownLatch}.
     *
     * @return CountDownLatch that will be decremented by the handler creation.
     */
    public final CountDownLatch startAndGetLatch() {
        // A Thread can only be started once, so a second call throws IllegalThreadStateException.
        start();
        return readyLatch;
    }

    /**
     * @return the handler that this thread has set up. Can be null if this
     * method is called right after {@link #startAndGetLatch()}.
     */
    public final Handler getHandler() {
        return handler;
    }

    /**
     * @return true if the looper is set up and a handler exists within this
     * background thread.
     */
    public final boolean hasHandler() {
        return handler != null;
    }

    @Override
    public void run() {
        // Must run before createHandler so a Handler built there can bind to this thread's looper.
        Looper.prepare();
        handler = createHandler();
        // Counted down after the handler is assigned, so a thread that returns from await sees the
        // handler.
        readyLatch.countDown();
        // Messages posted while this runs wait in the queue until loop starts.
        onLooperReady();
        Looper.loop();
    }

    /**
     * Subclasses may override this to do some initial work on this thread once
     * the handler has been created, before the looper starts looping.
     */
    protected void onLooperReady() {
    }

}
