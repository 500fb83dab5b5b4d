/*
 * Thin hand-on to Guava's com.google.common.collect.Collections2 under its obfuscated name:
 * a(Collection, h) is transform and a(Collection, e) is filter. Guava returns live views that
 * apply the function or predicate again on every pass and check add() against the predicate; the
 * callers iterate their results several times, add to them and use functions and predicates that
 * query the providers, so each view is copied at once into an ArrayList, in the same order.
 */
package com.google.a.a;

import com.google.a.c.e;
import com.google.a.c.h;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Static helpers over collections, as Guava's Collections2.
 */
public final class t {

    private t() {
    }

    /**
     * The elements of a collection passed through a function, in iteration order (Guava
     * Collections2.transform, copied into a new modifiable list).
     *
     * @param <F> the input element type
     * @param <T> the output element type
     * @param fromCollection the input elements
     * @param function the function applied once to each element
     * @return a new collection of the function's results
     */
    public static <F, T> Collection<T> a(final Collection<F> fromCollection,
            final h<? super F, ? extends T> function) {
        return new ArrayList<T>(Collections2.<F, T>transform(fromCollection, function::b));
    }

    /**
     * The elements of a collection that pass a predicate, in iteration order (Guava
     * Collections2.filter, copied into a new modifiable list).
     *
     * @param <E> the element type
     * @param unfiltered the input elements
     * @param predicate the predicate tested once on each element
     * @return a new collection of the elements that passed
     */
    public static <E> Collection<E> a(final Collection<E> unfiltered, final e<? super E> predicate) {
        return new ArrayList<E>(Collections2.filter(unfiltered, predicate::a));
    }
}
