/*
 * Accepts a ScoredContact whose context state is ACTIVE or whose server state is LOCAL.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.ScoredContact;
import com.sonyericsson.zwooshi.android.contacts.ContextState;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.android.contacts.SyncSource;
import com.google.common.base.Predicate;

/**
 * Checks a contact instance for Active contact state.
 *
 */
final class ContactActivePredicate implements Predicate {

    private ContactQueries owner;

    /**
     * The constructor.
     * @param contactQueries The owner.
     */
    ContactActivePredicate(final ContactQueries contactQueries) {
        owner = contactQueries;
    }

    @Override
    public boolean apply(final Object key) {
        final ScoredContact scored = (ScoredContact) key;
        final String serverState = (String) Columns.SERVER_STATE.readFromValues(scored.getValues());
        final String contextState = (String) Columns.CONTEXT_STATE.readFromValues(scored.getValues());
        // Either condition is enough: an entry whose context state is not active still passes if
        // it came from the LOCAL source. Missing states read as null and fail both equals tests.
        return (ContextState.ACTIVE.getValue().equals(contextState)
                || SyncSource.LOCAL.getValue().equals(serverState));
    }
}
