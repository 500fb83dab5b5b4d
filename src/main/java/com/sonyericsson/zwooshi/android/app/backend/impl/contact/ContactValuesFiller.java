/*
 * Copies contact-level details from a data cursor into ContentValues that the caller owns. Each
 * row's _ID is mapped through keysMap to a contact key, and that key selects the ContentValues in
 * baseContacts. Display name, lookup key, starred flag and a photo Uri built from the lookup key
 * and id are then written into those values. onStart must run before onRow, because it resolves
 * the column indexes that onRow reads.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Data;

import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

import java.util.Map;

/**
 * Fills contact details into a map of ContentValues objects.
 *
 */
final class ContactValuesFiller extends BaseCursorHandler {

    private Map<Long, Long> idToKey;
    private Map<Long, ContentValues> valuesById;
    private ContactQueries owner;
    private ProviderUris uris;

    private int idColumn;
    private int displayNameColumn;
    private int starredColumn;
    private int lookupColumn;

    /**
     * Initializes with the contacts to fill and the query results.
     * @param baseContacts A map from contact id:s to values to fill.
     * @param keysMap A Map from the queried value id:s to the contact ids.
     * @param uris The URI builder.
     */
    ContactValuesFiller(final ContactQueries owner, final Map<Long, Long> keysMap,
            final Map<Long, ContentValues> baseContacts, final ProviderUris uris) {
        this.owner = owner;
        idToKey = keysMap;
        valuesById = baseContacts;
        this.uris = uris;
    }

    @Override
    protected void onRow(final Cursor cursor) {
        final long id = cursor.getLong(idColumn);
        // Every row id must be a key of idToKey. A missing id yields null, and unboxing that null
        // into a long throws a NullPointerException.
        final long key = idToKey.get(id);
        final ContentValues values = valuesById.get(key);
        final String contactLookup = cursor.getString(lookupColumn);
        Columns.DISPLAY_NAME.writeToValues(values, cursor.getString(displayNameColumn));
        Columns.CONTACT_LOOKUP_KEY.writeToValues(values, contactLookup);
        Columns.STARRED.writeToValues(values, ContactQueries.parseFlag(cursor.getString(starredColumn)));
        // The photo Uri is built from the lookup key and the cursor row id, not from the mapped
        // contact key.
        Columns.PHOTO_URI.writeToValues(values, uris.buildUri(contactLookup, id));
    }
    @Override
    protected void onStart(final Cursor cursor) {
        // getColumnIndexOrThrow fails at start if the projection lacks any of these four columns,
        // so the error comes before the first row is read.
        idColumn = cursor.getColumnIndexOrThrow(Data._ID);
        displayNameColumn = cursor.getColumnIndexOrThrow(Data.DISPLAY_NAME);
        lookupColumn = cursor.getColumnIndexOrThrow(Data.LOOKUP_KEY);
        starredColumn = cursor.getColumnIndexOrThrow(Data.STARRED);
    }
}
