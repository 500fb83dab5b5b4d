/*
 * Thin hand-on to Guava: the predicate interface (com.google.common.base.Predicate) under the
 * obfuscated name the project implements. Its one method a is Predicate.apply. The other stubs of
 * this library turn an e into a Guava Predicate with a method reference (e::a) before handing on.
 */
package com.google.a.c;

/**
 * A yes/no test on a value, as Guava's Predicate.
 *
 * @param <T> the type tested
 */
public interface e<T> {
    /**
     * Tests an input (Guava Predicate.apply).
     *
     * @param input the value to test
     * @return true if the input passes
     */
    boolean a(T input);
}
