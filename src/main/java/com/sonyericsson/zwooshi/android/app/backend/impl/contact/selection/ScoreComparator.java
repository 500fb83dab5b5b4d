/*
 * Orders ScoredContacts by descending score; ContactAggregator uses it to sort the merged list so
 * the highest scores come first.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import java.util.Comparator;

/**
 * Compares two scored contacts and decides which one is placed before the
 * other.
 */
final class ScoreComparator implements Comparator {
    /**
     * The owning selector.
     */
    private ContactAggregator selector;

    /**
     * Creates a new ScoreComparator.
     * @param selector the selector to use.
     */
    ScoreComparator(final ContactAggregator selector) {
        this.selector = selector;
    }

    @Override
    public int compare(final Object left, final Object right) {
        ScoredContact p1 = (ScoredContact) left;
        ScoredContact p2 = (ScoredContact) right;
        float s1 = p1.getScore();
        float s2 = p2.getScore();
        // The comparison is reversed: left 0.5 and right 2.0 give 1, which places 2.0 first. A NaN
        // score compares equal to everything because both tests fail.
        return (s1 < s2) ? 1 : (s2 < s1) ? -1 : 0;
    }
}
