/*
 * Wraps a Contact as the ContactKey value stored in ContactLookupCache.contactsById. Equality and
 * hashing depend only on the wrapped contact, so two entries for equal contacts compare equal.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.calllog.ContactKey;

/**
 * An entry in a cache of contacts by their ID.
 */
public final class ContactEntry implements ContactKey {
    private final Contact key;

    /**
     * Creates a new {@code ContactEntry}.
     * @param key the key contact
     */
    public ContactEntry(Contact key) {
        this.key = key;
    }

    @Override
    public boolean isFavorite() {
        // The flag is the wrapped contact's favorite flag, so a starred contact ranks as a favorite.
        return this.key.isFavorite();
    }

    /**
     * Returns the key.
     * @return the key
     */
    public Contact getKey() {
        return this.key;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ContactEntry) {
            return key.equals(((ContactEntry) object).key);
        }  else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
