/*
 * Maps a ScoredContact to its ContentValues; aggregate applies it last, so loadPage receives
 * values rather than scored pairs.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentValues;

import com.google.common.base.Function;

/**
 * Selects scored contacts and returns their values.
 */
final class ContentValuesSelector implements Function {
    /**
     * The owning selector.
     */
    private ContactAggregator selector;

    /**
     * Creates a new ContentValuesSelector.
     * @param selector the selector to use.
     */
    ContentValuesSelector(final ContactAggregator selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(final Object input) {
        // The score is discarded, and the returned ContentValues is the same instance the
        // ScoredContact holds, so changes to it show up in both.
        ContentValues contact = ((ScoredContact) input).getValues();
        return contact;
    }
}
