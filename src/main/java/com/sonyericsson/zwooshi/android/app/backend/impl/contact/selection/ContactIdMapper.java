/*
 * Maps a contact ContentValues to its RAW_CONTACT_ID as a Long; mergeAndFilter in
 * ContactAggregator uses it to derive ids from the extracted values.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentValues;

import com.google.common.base.Function;
import com.sonyericsson.zwooshi.android.contacts.Columns;

/**
 * Extracts raw contact ids from a content values contact object.
 */
final class ContactIdMapper implements Function {
    /**
     * The owning selector.
     */
    private ContactAggregator selector;

    /**
     * Creates a new ContactIdMapper.
     * @param selector the selector to use.
     */
    ContactIdMapper(final ContactAggregator selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(final Object input) {
        ContentValues contact = (ContentValues) input;
        // The input must be a ContentValues, or the cast throws ClassCastException.
        return (Long) Columns.RAW_CONTACT_ID.readFromValues(contact);
    }
}
