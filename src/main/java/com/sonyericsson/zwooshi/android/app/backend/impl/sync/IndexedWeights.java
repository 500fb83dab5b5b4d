/*
 * One ranking of a sync payload: an array of indexes into the payload's contact list, in rank
 * order, with a parallel array of weights. RankedData hands out copies of its arrays in this form.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

/**
 * A ranking as parallel arrays of contact indexes and weights.
 */
public final class IndexedWeights {

    private final int[] indexes;
    private final float[] weights;

    /**
     * Creates a ranking from the given arrays, which are kept as given.
     *
     * @param indexes the contact indexes in rank order
     * @param weights the weight of each index, at the same position
     */
    public IndexedWeights(int[] indexes, float[] weights) {
        this.indexes = indexes;
        this.weights = weights;
    }

    /**
     * @return the contact indexes in rank order
     */
    public int[] getIndexes() {
        return indexes;
    }

    /**
     * @return the weights, parallel to {@link #getIndexes()}
     */
    public float[] getWeights() {
        return weights;
    }

}
