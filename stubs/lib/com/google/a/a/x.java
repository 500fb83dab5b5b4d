/*
 * Thin hand-on to Guava's com.google.common.collect.Lists under its obfuscated name:
 * a(Iterable) is newArrayList and a(List, h) is transform. Guava's transform is a lazy view that
 * runs the function again on every access; the callers hand its result to code that iterates it
 * several times and the functions run queries and writes, so it is copied at once into an
 * ArrayList.
 */
package com.google.a.a;

import com.google.a.c.h;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over lists, as Guava's Lists.
 */
public final class x {

    private x() {
    }

    /**
     * A new modifiable list holding the given elements in order (Guava Lists.newArrayList).
     *
     * @param <E> the element type
     * @param elements the elements to copy
     * @return the new list
     */
    public static <E> ArrayList<E> a(final Iterable<? extends E> elements) {
        return Lists.newArrayList(elements);
    }

    /**
     * The elements of a list passed through a function, in order (Guava Lists.transform, copied
     * into a new modifiable list).
     *
     * @param <F> the input element type
     * @param <T> the output element type
     * @param fromList the input elements
     * @param function the function applied once to each element
     * @return a new list of the function's results
     */
    public static <F, T> List<T> a(final List<F> fromList, final h<? super F, ? extends T> function) {
        return new ArrayList<T>(Lists.<F, T>transform(fromList, function::b));
    }
}
