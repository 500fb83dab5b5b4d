/*
 * Thin hand-on to Guava's com.google.common.collect.Multimap under its obfuscated name, with the
 * two members the project calls: a(K, V) is put and a() is asMap. It wraps the multimap that
 * ce.f() creates.
 */
package com.google.a.a;

import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;

/**
 * A map from a key to several values, as Guava's Multimap.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class c<K, V> {

    private final Multimap<K, V> delegate;

    c(final Multimap<K, V> delegate) {
        this.delegate = delegate;
    }

    /**
     * Adds a value under a key (Guava Multimap.put).
     *
     * @param key the key
     * @param value the value
     * @return true if the multimap changed
     */
    public boolean a(final K key, final V value) {
        return delegate.put(key, value);
    }

    /**
     * A live map view from each key to the collection of its values (Guava Multimap.asMap).
     *
     * @return the map view
     */
    public Map<K, Collection<V>> a() {
        return delegate.asMap();
    }
}
