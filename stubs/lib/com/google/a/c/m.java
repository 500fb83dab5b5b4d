/*
 * Thin hand-on to Guava's com.google.common.base.Predicates under its obfuscated name: a() is
 * alwaysTrue and a(e) is not. Each result is Guava's own predicate seen as an e.
 */
package com.google.a.c;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

/**
 * Static predicate helpers, as Guava's Predicates.
 */
public final class m {

    private m() {
    }

    /**
     * A predicate that accepts every value (Guava Predicates.alwaysTrue).
     *
     * @param <T> the type tested
     * @return the predicate
     */
    public static <T> e<T> a() {
        final Predicate<T> predicate = Predicates.alwaysTrue();
        return predicate::apply;
    }

    /**
     * A predicate that accepts exactly the values the given one rejects (Guava Predicates.not).
     *
     * @param <T> the type tested
     * @param predicate the predicate to negate
     * @return the negated predicate
     */
    public static <T> e<T> a(final e<T> predicate) {
        final Predicate<T> negated = Predicates.not(predicate::a);
        return negated::apply;
    }
}
