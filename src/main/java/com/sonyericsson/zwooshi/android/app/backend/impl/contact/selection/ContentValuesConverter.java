/*
 * Maps a ScoredContact to its ContentValues for loadAggregated, after the filter's aggregator step
 * has run.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import com.google.common.base.Function;

/**
 * Extracts the values part of the scored contact.
 */
final class ContentValuesConverter implements Function {
    /**
     * The owning selector.
     */
    private ContactAggregator selector;

    /**
     * Creates a new ContentValuesConverter.
     * @param selector the selector to use.
     */
    ContentValuesConverter(final ContactAggregator selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(final Object input) {
        // The input must be a ScoredContact, and its score is dropped.
        return ((ScoredContact) input).getValues();
    }
}
