/*
 * Passes a ScoredContact's ContentValues to the LookupUriValidator given at construction and
 * returns its verdict unchanged.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.LookupUriValidator;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.ScoredContact;
import com.google.common.base.Predicate;

/**
 * Checks a contact instance for Lookup Validator acceptance.
 *
 */
final class ContactFilterPredicate implements Predicate {

    private LookupUriValidator filter;
    private ContactQueries owner;

    /**
     * Initializes with the lookup validator.
     * @param contactQueries The owner.
     * @param filter The filter.
     */
    ContactFilterPredicate(final ContactQueries contactQueries,
            final LookupUriValidator filter) {
        owner = contactQueries;
        this.filter = filter;
    }

    @Override
    public boolean apply(final Object key) {
        // The input must be a ScoredContact; any other type throws a ClassCastException.
        final ScoredContact scored = (ScoredContact) key;
        return filter.isValidLookup(scored.getValues());
    }
}
