/*
 * Thin hand-on to Guava's com.google.common.collect.ArrayListMultimap under its obfuscated name:
 * f() is create, returning the multimap as a c.
 */
package com.google.a.a;

import com.google.common.collect.ArrayListMultimap;

/**
 * Factory of list-valued multimaps, as Guava's ArrayListMultimap.
 */
public final class ce {

    private ce() {
    }

    /**
     * A new empty multimap that keeps every value added under a key, in order (Guava
     * ArrayListMultimap.create).
     *
     * @param <K> the key type
     * @param <V> the value type
     * @return the multimap
     */
    public static <K, V> c<K, V> f() {
        return new c<K, V>(ArrayListMultimap.<K, V>create());
    }
}
