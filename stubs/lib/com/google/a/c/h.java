/*
 * Thin hand-on to Guava: the function interface (com.google.common.base.Function) under the
 * obfuscated name the project implements. Its one method b is Function.apply. The other stubs of
 * this library turn an h into a Guava Function with a method reference (h::b) before handing on.
 */
package com.google.a.c;

/**
 * A function from F to T, as Guava's Function.
 *
 * @param <F> the input type
 * @param <T> the output type
 */
public interface h<F, T> {
    /**
     * Applies this function to an input (Guava Function.apply).
     *
     * @param input the input
     * @return the output
     */
    T b(F input);
}
