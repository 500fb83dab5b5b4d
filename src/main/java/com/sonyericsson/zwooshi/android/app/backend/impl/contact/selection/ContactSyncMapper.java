/*
 * Converts a ranked ContactScore, whose contact is a ContactEntry, into a ScoredContact whose
 * ContentValues follow the columns ContactRowLoader fills. As a side effect it asks the selector
 * to refresh the JSON cache entry for that contact. Each call builds a new values object and keeps
 * the ranking score unchanged.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentValues;

import com.google.common.base.Function;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactJsonCache;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.android.contacts.ContextState;
import com.sonyericsson.zwooshi.android.contacts.SyncSource;
import com.sonyericsson.zwooshi.ranking.ContactScore;

/**
 * Converts from ContactScore into ScoredContact.
 */
final class ContactSyncMapper implements Function {
    /**
     * The contact cache.
     */
    private ContactJsonCache cache;
    /**
     * Contact selector.
     */
    private RecentContactSelector selector;

    /**
     * Creates a new sync mapper using the specified selector and contact
     * cache.
     *
     * @param selector the selector to use.
     * @param cache the contact cache to use.
     */
    ContactSyncMapper(final RecentContactSelector selector, final ContactJsonCache cache) {
        this.selector = selector;
        this.cache = cache;
    }

    @Override
    public Object apply(final Object input) {

        ContactScore contactScore = (ContactScore) input;
        // The ranked contact must be a ContactEntry or the cast throws ClassCastException; its key
        // is the Contact read below.
        ContactEntry entry = (ContactEntry) contactScore.getContact();
        Contact contact = entry.getKey();

        ContentValues values = new ContentValues();
        Long id = contact.getId();
        // ID and CONTACT_ID both take the contact id; RAW_CONTACT_ID is not set here, unlike in
        // ContactRowLoader.
        Columns.ID.writeToValues(values, id);
        Columns.CONTACT_ID.writeToValues(values, id);
        Columns.DISPLAY_NAME.writeToValues(values, contact.getName().getFullName());
        Columns.CONTACT_LOOKUP_KEY.writeToValues(values, contact.getEntityName());
        Columns.STARRED.writeToValues(values, contact.isFavorite());
        Columns.PHOTO_URI.writeToValues(values, contact.getPhotoUri());
        // Every mapped contact is marked LOCAL and ACTIVE regardless of its stored state.
        Columns.SERVER_STATE.writeToValues(values, SyncSource.LOCAL.getValue());
        Columns.CONTEXT_STATE.writeToValues(values, ContextState.ACTIVE.getValue());
        Columns.PHOTO_URI.writeToValues(values, contact.getPhotoUri());

        // The cache update runs on every mapping, before the scored result is built.
        this.selector.storeContactData(this.cache, entry.getKey().getId());
        ScoredContact scoredContact = new ScoredContact(values, contactScore.getScore());

        return scoredContact;
    }
}
