/*
 * Builds one new ContentValues for each row of a contacts cursor and appends it to the list passed
 * to the constructor, which getResult returns. Each entry gets the row id as both ID and
 * CONTACT_ID, plus the name, lookup key, starred flag and a photo Uri. Each entry is also tagged
 * as a local, active contact. onStart resolves the column indexes before any row is read.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.sonyericsson.zwooshi.android.contacts.ContextState;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;
import com.sonyericsson.zwooshi.android.contacts.SyncSource;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.List;

/**
 * Reads contacts from the content provider cursor to a list of content values.
 *
 */
final class ContactValuesListLoader extends CursorHandler {

    private ContactQueries owner;
    private ProviderUris uris;

    private int idColumn;
    private int displayNameColumn;
    private int lookupColumn;
    private int starredColumn;

    /**
     * Initializes the handler with a target list into which the contacts
     * are to be stored.
     * @param list The list to fill.
     * @param uris The URI builder.
     */
    ContactValuesListLoader(final ContactQueries owner, final List<ContentValues> list,
            final ProviderUris uris) {
        super(list);
        this.owner = owner;
        this.uris = uris;
    }

    @Override
    protected void onRow(final Cursor cursor) {
        final ContentValues values = new ContentValues();
        final long id = cursor.getLong(idColumn);
        final String contactLookup = cursor.getString(lookupColumn);
        final String starredString = cursor.getString(starredColumn);
        // Starred is true for "1" or for a string that Boolean.valueOf reads as true, which means
        // "true" in any letter case. "0", null or anything else gives false.
        final boolean starred = "1".equals(starredString) || Boolean.valueOf(starredString);

        Columns.ID.writeToValues(values, id);
        // ID and CONTACT_ID carry the same row id here, so functions reading either column get the
        // contacts-table id.
        Columns.CONTACT_ID.writeToValues(values, id);
        Columns.DISPLAY_NAME.writeToValues(values, cursor.getString(displayNameColumn));
        Columns.CONTACT_LOOKUP_KEY.writeToValues(values, contactLookup);
        Columns.STARRED.writeToValues(values, starred);
        Columns.PHOTO_URI.writeToValues(values, uris.buildUri(contactLookup, id));
        // Either the LOCAL server state or the ACTIVE context state alone is enough for
        // ContactActivePredicate to accept the entry.
        Columns.SERVER_STATE.writeToValues(values, SyncSource.LOCAL.getValue());
        Columns.CONTEXT_STATE.writeToValues(values, ContextState.ACTIVE.getValue());
        ((List) getResult()).add(values);
    }

    @Override
    protected void onStart(final Cursor cursor) {
        idColumn = cursor.getColumnIndexOrThrow(Contacts._ID);
        lookupColumn = cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
        displayNameColumn = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
        starredColumn = cursor.getColumnIndexOrThrow(Contacts.STARRED);
    }
}
