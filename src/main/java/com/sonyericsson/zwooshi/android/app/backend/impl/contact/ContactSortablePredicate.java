/*
 * Accepts a ScoredContact unless its ORDER is negative while it is not hidden.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.ScoredContact;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.google.common.base.Predicate;

/**
 * Checks a contact instance for acceptance as a sortable one.
 *
 */
final class ContactSortablePredicate implements Predicate {

    private ContactQueries owner;

    /**
     * The constructor.
     * @param contactQueries The owner.
     */
    ContactSortablePredicate(final ContactQueries contactQueries) {
        owner = contactQueries;
    }

    @Override
    public boolean apply(final Object key) {
        final ScoredContact scored = (ScoredContact) key;
        final Integer order = (Integer) Columns.ORDER.readFromValues(scored.getValues());
        final boolean hidden = ((Boolean) Columns.HIDDEN.readFromValues(scored.getValues()));
        // The test reduces to: ORDER is null, or non-negative, or the contact is hidden. So ORDER
        // -1 with HIDDEN false is rejected, while ORDER -1 with HIDDEN true, or ORDER 0, is
        // accepted. HIDDEN is unboxed before this line, so it must be set even when ORDER is null.
        return (order == null) || (order >= 0) || (order < 0 && hidden);
    }
}
