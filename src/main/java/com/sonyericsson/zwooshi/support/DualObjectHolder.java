/*
 * Base holder for a pair of untyped objects that subclasses set in one constructor call and read
 * through the protected fields.
 */
package com.sonyericsson.zwooshi.support;

/**
 * Utility for easier holding ("one-line init") of two objects.
 *
 */
public abstract class DualObjectHolder {

    /**
     * The first object.
     */
    protected Object first;

    /**
     * The second object.
     */
    protected Object second;

    /**
     * Creates a new holder.
     *
     * @param first The first object.
     * @param second The second object.
     */
    protected DualObjectHolder(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
