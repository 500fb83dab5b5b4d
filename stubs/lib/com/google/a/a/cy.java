/*
 * Thin hand-on to Guava's com.google.common.collect.ImmutableList under its obfuscated name:
 * a(E...) is copyOf/of. Guava's class cannot be extended, so this is a java.util.List that
 * forwards every call to the ImmutableList it wraps (order kept, no changes allowed).
 */
package com.google.a.a;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * An immutable list, as Guava's ImmutableList.
 *
 * @param <E> the element type
 */
public final class cy<E> extends ForwardingList<E> {

    private final ImmutableList<E> delegate;

    private cy(final ImmutableList<E> delegate) {
        this.delegate = delegate;
    }

    /**
     * An immutable list of the given elements in order (Guava ImmutableList.of / copyOf).
     *
     * @param <E> the element type
     * @param elements the elements, none null
     * @return the list
     */
    @SafeVarargs
    public static <E> cy<E> a(final E... elements) {
        return new cy<E>(ImmutableList.copyOf(elements));
    }

    @Override
    protected List<E> delegate() {
        return delegate;
    }
}
