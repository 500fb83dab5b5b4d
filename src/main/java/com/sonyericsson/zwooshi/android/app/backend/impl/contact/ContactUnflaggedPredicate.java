/*
 * Accepts ContentValues whose HIDDEN column is false, so hidden contacts are filtered out.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentValues;

import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.google.common.base.Predicate;

/**
 * Checks a contact ContentValue for Unflagged value.
 *
 */
final class ContactUnflaggedPredicate implements Predicate {

    private ContactQueries owner;

    /**
     * The constructor.
     * @param contactQueries The owner.
     */
    ContactUnflaggedPredicate(final ContactQueries contactQueries) {
        owner = contactQueries;
    }

    @Override
    public boolean apply(final Object key) {
        final ContentValues values = (ContentValues) key;
        // HIDDEN must be set, because a missing value unboxes null and throws a
        // NullPointerException.
        return !((Boolean) Columns.HIDDEN.readFromValues(values));
    }
}
