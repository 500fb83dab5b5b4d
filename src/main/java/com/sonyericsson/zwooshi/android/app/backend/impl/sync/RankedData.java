/*
 * Holds three rankings (default, calls and SMS), each as an index array with a parallel weight
 * array. Arrays are cloned when stored and again on every read, so neither the caller's arrays nor
 * any IndexedWeights handed out can change the stored data.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import java.io.Serializable;

/**
 * Data holder for calculated rankings.
 * The data is represented as a set of pairs of int & float arrays.
 */
public final class RankedData implements Serializable {

    private final int[] defaultIds;
    private final float[] defaultWeights;
    private final int[] smsIds;
    private final float[] smsWeights;
    private final int[] callIds;
    private final float[] callWeights;

    /**
     * The parameters come in the order default, calls, SMS, which differs from the field order; a
     * null array throws NullPointerException on clone.
     */
    public RankedData(int[] defaultIds, float[] defaultWeights, int[] callIds, float[] callWeights,
            int[] smsIds, float[] smsWeights) {
        this.defaultIds = defaultIds.clone();
        this.defaultWeights = defaultWeights.clone();
        this.smsIds = smsIds.clone();
        this.smsWeights = smsWeights.clone();
        this.callIds = callIds.clone();
        this.callWeights = callWeights.clone();
    }

    public IndexedWeights getDefault() {
        return new IndexedWeights(defaultIds.clone(), defaultWeights.clone());
    }

    public IndexedWeights getCalls() {
        return new IndexedWeights(callIds.clone(), callWeights.clone());
    }

    public IndexedWeights getSms() {
        return new IndexedWeights(smsIds.clone(), smsWeights.clone());
    }

}
