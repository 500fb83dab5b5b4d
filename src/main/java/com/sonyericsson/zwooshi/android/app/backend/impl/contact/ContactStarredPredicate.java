/*
 * Accepts ContentValues whose STARRED column is true, which selects favourite contacts.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentValues;

import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.google.common.base.Predicate;

/**
 * Checks a contact instance for favorite flag.
 *
 */
final class ContactStarredPredicate implements Predicate {

    private ContactQueries owner;

    /**
     * @param contactQueries The owner.
     */
    ContactStarredPredicate(final ContactQueries contactQueries) {
        owner = contactQueries;
    }

    @Override
    public boolean apply(final Object key) {
        final ContentValues values = (ContentValues) key;
        // Unboxing requires STARRED to be set; a missing value throws a NullPointerException.
        return ((Boolean) Columns.STARRED.readFromValues(values));
    }
}
