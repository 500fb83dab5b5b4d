/*
 * Thin hand-on to Guava's com.google.common.cache.CacheLoader under its obfuscated name:
 * a(h) is CacheLoader.from(Function). bb.a(bz) builds the cache with the wrapped loader.
 */
package com.google.a.b;

import com.google.a.c.h;
import com.google.common.cache.CacheLoader;

/**
 * Computes the value of a cache key, as Guava's CacheLoader.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class bz<K, V> {

    final CacheLoader<K, V> loader;

    private bz(final CacheLoader<K, V> loader) {
        this.loader = loader;
    }

    /**
     * A loader that computes each value with the function (Guava CacheLoader.from). Like Guava's,
     * a null result makes the cache's load fail.
     *
     * @param <K> the key type
     * @param <V> the value type
     * @param function computes the value of a key
     * @return the loader
     */
    public static <K, V> bz<K, V> a(final h<K, V> function) {
        return new bz<K, V>(CacheLoader.from(function::b));
    }
}
