/*
 * Thin hand-on to Guava's com.google.common.collect.ImmutableMap under its obfuscated name: the
 * map type that n.a (Maps.uniqueIndex) returns. Guava's class cannot be extended, so this is a
 * java.util.Map that forwards every call to the ImmutableMap it wraps.
 */
package com.google.a.a;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * An immutable map, as Guava's ImmutableMap.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class by<K, V> extends ForwardingMap<K, V> {

    private final ImmutableMap<K, V> delegate;

    by(final ImmutableMap<K, V> delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Map<K, V> delegate() {
        return delegate;
    }
}
