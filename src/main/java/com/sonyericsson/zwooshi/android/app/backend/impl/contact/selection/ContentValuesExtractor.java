/*
 * Maps a ScoredContact to its ContentValues and drops the score; mergeAndFilter uses it to hand
 * plain values to the filter's fill steps.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import com.google.common.base.Function;

/**
 * Extracts content values from a scored contact.
 */
final class ContentValuesExtractor implements Function {
    /**
     * The owning selector.
     */
    private ContactAggregator selector;

    /**
     * Creates a new ContentValuesExtractor.
     * @param selector the selector to use.
     */
    ContentValuesExtractor(final ContactAggregator selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(final Object input) {
        // An input that is not a ScoredContact throws ClassCastException.
        return ((ScoredContact) input).getValues();
    }
}
