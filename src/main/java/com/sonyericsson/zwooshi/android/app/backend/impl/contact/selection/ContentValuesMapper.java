/*
 * Maps a ScoredContact to its ContentValues for loadAll in ContactAggregator, after merging and
 * filtering.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import com.google.common.base.Function;

/**
 * Extracts the content values part of a scored contact.
 */
final class ContentValuesMapper implements Function {
    /**
     * The owning selector.
     */
    private ContactAggregator selector;

    /**
     * Creates a new ContentValuesMapper.
     * @param selector the selector to use.
     */
    ContentValuesMapper(final ContactAggregator selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(final Object input) {
        // An input that is not a ScoredContact throws ClassCastException.
        ScoredContact pair = (ScoredContact) input;
        return pair.getValues();
    }
}
