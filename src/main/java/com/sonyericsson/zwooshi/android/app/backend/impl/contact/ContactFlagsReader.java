/*
 * Sets the hidden flag on per-raw-contact ContentValues from a data cursor. Each row's raw contact
 * id picks the entry in the caller's map, and its DATA1 text becomes a Boolean through
 * ContactQueries.parseFlag. The values are changed in place, so the caller sees the flags in its
 * own map.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Data;

import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

import java.util.Map;

/**
 * Reads the hidden flag and stores it in a list of ContentValues.
 *
 */
final class ContactFlagsReader extends BaseCursorHandler {

    private Map<Long, ContentValues> valuesById;
    private ContactQueries owner;
    private int rawContactIdColumn;
    private int dataColumn;

    /**
     * Initializes with the contact values to fill and the query results.
     * @param baseContacts A map from raw contact id:s to values to fill.
     */
    ContactFlagsReader(final ContactQueries owner,
            final Map<Long, ContentValues> baseContacts) {
        this.owner = owner;
        this.valuesById = baseContacts;
    }

    @Override
    protected void onRow(final Cursor cursor) {
        final long rawId = cursor.getLong(rawContactIdColumn);
        final String flag = cursor.getString(dataColumn);
        // Every raw contact id in the cursor is expected to be a key of the map. If several rows
        // share one raw contact id, the last row's flag wins.
        final ContentValues values = valuesById.get(rawId);
            Columns.HIDDEN.writeToValues(values, ContactQueries.parseFlag(flag));
    }

    @Override
    protected void onStart(final Cursor cursor) {
        rawContactIdColumn = cursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID);
        dataColumn = cursor.getColumnIndexOrThrow(Data.DATA1);
    }
}
