/*
 * Thin hand-on to Guava's com.google.common.cache.CacheBuilder under its obfuscated name:
 * a() is newBuilder, a(long, TimeUnit) is expireAfterWrite, a(long) is maximumSize and a(bz) is
 * build(loader), returning the LoadingCache as a z.
 */
package com.google.a.b;

import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

/**
 * Builder of loading caches, as Guava's CacheBuilder.
 */
public final class bb {

    private final CacheBuilder<Object, Object> builder;

    private bb(final CacheBuilder<Object, Object> builder) {
        this.builder = builder;
    }

    /**
     * A new builder with Guava's defaults (Guava CacheBuilder.newBuilder).
     *
     * @return the builder
     */
    public static bb a() {
        return new bb(CacheBuilder.newBuilder());
    }

    /**
     * Makes each entry expire the given time after it was written (Guava
     * CacheBuilder.expireAfterWrite).
     *
     * @param duration how long an entry lives
     * @param unit the unit of duration
     * @return this builder
     */
    public bb a(final long duration, final TimeUnit unit) {
        builder.expireAfterWrite(duration, unit);
        return this;
    }

    /**
     * Limits the number of entries; the least recently used go first (Guava
     * CacheBuilder.maximumSize).
     *
     * @param maximumSize the largest number of entries kept
     * @return this builder
     */
    public bb a(final long maximumSize) {
        builder.maximumSize(maximumSize);
        return this;
    }

    /**
     * Builds a cache that computes missing values with the loader (Guava CacheBuilder.build).
     *
     * @param <K> the key type
     * @param <V> the value type
     * @param loader computes the value of a missing key
     * @return the cache
     */
    public <K, V> z<K, V> a(final bz<K, V> loader) {
        return new z<K, V>(builder.build(loader.loader));
    }
}
