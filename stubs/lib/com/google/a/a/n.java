/*
 * Thin hand-on to Guava's com.google.common.collect.Maps under its obfuscated name: a(Iterable, h)
 * is uniqueIndex, returning the ImmutableMap as a by.
 */
package com.google.a.a;

import com.google.a.c.h;
import com.google.common.collect.Maps;

/**
 * Static helpers that build maps, as Guava's Maps.
 */
public final class n {

    private n() {
    }

    /**
     * An immutable map of the values keyed by the function's result for each, in iteration order
     * (Guava Maps.uniqueIndex). Like Guava, it throws IllegalArgumentException when two values get
     * the same key and NullPointerException on a null key or value.
     *
     * @param <K> the key type
     * @param <V> the value type
     * @param values the values to index
     * @param keyFunction gives the key of each value
     * @return the map from key to value
     */
    public static <K, V> by<K, V> a(final Iterable<V> values, final h<? super V, K> keyFunction) {
        return new by<K, V>(Maps.uniqueIndex(values, keyFunction::b));
    }
}
