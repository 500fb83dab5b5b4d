/*
 * Thin hand-on to Guava's com.google.common.cache.LoadingCache under its obfuscated name, wrapping
 * the cache that bb.a(bz) builds: a(K) is getUnchecked, b() is invalidateAll, a() is cleanUp, and
 * c(Object) is invalidate, which one caller also calls by its real name invalidate(Object).
 */
package com.google.a.b;

import com.google.common.cache.LoadingCache;

/**
 * A cache that loads missing values itself, as Guava's LoadingCache.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class z<K, V> {

    private final LoadingCache<K, V> cache;

    z(final LoadingCache<K, V> cache) {
        this.cache = cache;
    }

    /**
     * The value of a key, loaded first when absent or expired (Guava LoadingCache.getUnchecked).
     * A failed load throws an unchecked exception.
     *
     * @param key the key
     * @return the value
     */
    public V a(final K key) {
        return cache.getUnchecked(key);
    }

    /**
     * Drops every entry (Guava Cache.invalidateAll).
     */
    public void b() {
        cache.invalidateAll();
    }

    /**
     * Does any pending upkeep, such as removing expired entries (Guava Cache.cleanUp).
     */
    public void a() {
        cache.cleanUp();
    }

    /**
     * Drops the entry of one key (Guava Cache.invalidate).
     *
     * @param key the key
     */
    public void c(final Object key) {
        cache.invalidate(key);
    }

    /**
     * Drops the entry of one key (Guava Cache.invalidate, under its own name).
     *
     * @param key the key
     */
    public void invalidate(final Object key) {
        cache.invalidate(key);
    }
}
