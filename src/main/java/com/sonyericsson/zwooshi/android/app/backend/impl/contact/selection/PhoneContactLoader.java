/*
 * Turns the best-matching row of a phone-lookup cursor into a cached ContactEntry. onStart
 * resolves the PhoneLookup column indexes, and onFinished uses them on the chosen row. If
 * ContactLookupCache already holds an entry for that contact id, the entry is reused. Otherwise a
 * ContentValues row is built, checked with the cache's LookupUriValidator, and stored in the cache
 * only when it passes. contactsById, uris and uriValidator all come from the
 * ContactLookupCache passed in.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactParser;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.BestMatchContactCursor;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.calllog.ContactKey;

/**
 * Cursor-based contact loader based on phone lookups.
 * Reuses contacts already in the lookup cache and only accepts new contacts
 * whose lookup uri can be resolved.
 */
final class PhoneContactLoader extends BestMatchContactCursor {
    /**
     * These indexes stay unset until onStart runs, and onFinished relies on them.
     */
    private int contactIdColumn;
    private int lookupKeyColumn;
    private int displayNameColumn;
    private int starredColumn;
    private ContactLookupCache lookupCache;

    /**
     * Creates a new {@code PhoneContactLoader}.
     * @param lookupCache the lookup cache
     * @param name the name of the contact to select
     */
    PhoneContactLoader(ContactLookupCache lookupCache, String name) {
        super(name);
        this.lookupCache = lookupCache;
    }

    @Override
    protected void onFinished(
            Cursor cursor,
            boolean done) {
        // Nothing happens unless the scan is done and position is not -1, so with no chosen row
        // the result stays as the superclass left it.
        if (done && this.position != -1) {
            cursor.moveToPosition(this.position);
            long contactId = cursor.getLong(this.contactIdColumn);
            // An id that is already cached reuses its entry without another validation query, so
            // each contact id is parsed once for each cache.
            ContactKey existing = (ContactKey) this.lookupCache.contactsById.get(contactId);
            if (existing != null) {
                setResult(existing);
            } else {

                String lookupKey = cursor.getString(this.lookupKeyColumn);
                String displayName = cursor.getString(this.displayNameColumn);
                String starredString = cursor.getString(this.starredColumn);
                // STARRED counts as true when it is "1" or a case-insensitive "true"; any other
                // value, including null, counts as false.
                boolean isStarred = "1".equals(starredString) || Boolean.valueOf(starredString);
                ContentValues values = new ContentValues();
                // The phone-lookup _ID is written as both the row id and the contact id.
                Columns.ID.writeToValues(values, contactId);
                Columns.CONTACT_ID.writeToValues(values, contactId);
                Columns.CONTACT_LOOKUP_KEY.writeToValues(values, lookupKey);
                Columns.DISPLAY_NAME.writeToValues(values, displayName);
                Columns.HIDDEN.writeToValues(values, Boolean.valueOf(false));
                Columns.STARRED.writeToValues(values, isStarred);
                // The photo URI comes from the cache's ProviderUris, built from the lookup key and
                // contact id.
                Uri uri = this.lookupCache.uris.buildUri(lookupKey, contactId);
                Columns.PHOTO_URI.writeToValues(values, uri);
                if (this.lookupCache.uriValidator.isValidLookup(values)) {
                    Contact contact = ContactParser.parse(values);
                    ContactEntry entry = new ContactEntry(contact);
                    // Only a validated contact is cached by id. A rejected id is not stored here,
                    // so a later lookup that lands on it validates it again.
                    this.lookupCache.contactsById.put(contactId, entry);
                    setResult(entry);
                } else {
                    String msg = "Not using contact with id " + contactId + " because it can't "
                            + "be looked up using its lookup uri.";
                    // A null result tells ContactLookupCache.queryContact that no usable contact
                    // matched.
                    setResult((Object) null);
                }
            }
        }
    }
    @Override
    protected void onStart(Cursor cursor) {
        // The superclass's onStart runs first, then the extra columns this class reads in
        // onFinished are resolved.
        super.onStart(cursor);
        this.contactIdColumn = cursor.getColumnIndexOrThrow(PhoneLookup._ID);
        this.lookupKeyColumn = cursor.getColumnIndexOrThrow(PhoneLookup.LOOKUP_KEY);
        this.displayNameColumn = cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME);
        this.starredColumn = cursor.getColumnIndexOrThrow(PhoneLookup.STARRED);
    }
}
