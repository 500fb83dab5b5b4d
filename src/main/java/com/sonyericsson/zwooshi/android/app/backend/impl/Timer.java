/*
 * Records the start time on construction and the end time on stop. It exposes no getters, so the
 * measured interval stays inside the object.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl;

public final class Timer
{
    private final String label;
    private long startMillis;
    private long endMillis;

    public Timer(final String pLabel)
    {
        label = pLabel;

        startMillis = System.currentTimeMillis();
        // endMillis stays below startMillis until stop runs.
        endMillis = startMillis - 1;

        final String aDesc = "Timer start: " + label;
    }

    public final void stop()
    {
        endMillis = System.currentTimeMillis();

        final String aDesc = "Timer end " + label + ". Time(ms): " + (endMillis - startMillis);
    }
}
