/*
 * Base holder for a pair of objects, typed A and B (raw subclasses see Object), that subclasses
 * set in one constructor call and read through the protected fields.
 */
package com.sonyericsson.zwooshi.support;

/**
 * Utility for easier holding ("one-line init") of two objects.
 *
 */
public abstract class DualObjectHolder<A, B> {

    /**
     * The first object.
     */
    protected A first;

    /**
     * The second object.
     */
    protected B second;

    /**
     * Creates a new holder.
     *
     * @param first The first object.
     * @param second The second object.
     */
    protected DualObjectHolder(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
