/*
 * Despite its name, maps a ScoredContact to its ContentValues, not to an id.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import com.google.common.base.Function;

/**
 * Extracts contact values from scored contacts.
 */
final class ContactIdExtractor implements Function {
    /**
     * The owning selector.
     */
    private RecentContactSelector selector;

    /**
     * Creates a new ContactIdExtractor.
     * @param selector the selector to use.
     */
    ContactIdExtractor(final RecentContactSelector selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(final Object input) {
        ScoredContact pair = (ScoredContact) input;
        // The score is dropped, and an input that is not a ScoredContact throws
        // ClassCastException.
        return pair.getValues();
    }
}
