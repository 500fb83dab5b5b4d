/*
 * Fills first, last and middle names into ContentValues keyed by raw contact id, reading DATA2,
 * DATA3 and DATA5 from each cursor row. Column indexes are resolved once in onStart and reused for
 * every row. Entries are updated in place in the caller's map.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Data;

import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

import java.util.Map;

/**
 * Reads name information and stores it in a list of ContentValues.
 *
 */
final class ContactNameReader extends BaseCursorHandler {

    private Map<Long, ContentValues> valuesById;
    private ContactQueries owner;
    private int rawContactIdColumn;
    private int firstNameColumn;
    private int lastNameColumn;
    private int middleNameColumn;

    /**
     * Initializes with the contact values to fill and the query results.
     * @param baseContacts A map from raw contact id:s to values to fill.
     */
    ContactNameReader(final ContactQueries owner,
            final Map<Long, ContentValues> baseContacts) {
        this.owner = owner;
        this.valuesById = baseContacts;
    }

    @Override
    protected void onRow(final Cursor cursor) {
        final long rawId = cursor.getLong(rawContactIdColumn);
        final String firstName = cursor.getString(firstNameColumn);
        final String lastName = cursor.getString(lastNameColumn);
        final String middleName = cursor.getString(middleNameColumn);
        // The raw contact id must be present in the map. A later row with the same id overwrites
        // the names of an earlier one, and null cursor strings are passed on as they are.
        final ContentValues values = valuesById.get(rawId);
        Columns.FIRST_NAME.writeToValues(values, firstName);
        Columns.LAST_NAME.writeToValues(values, lastName);
        Columns.MIDDLE_NAME.writeToValues(values, middleName);
    }

    @Override
    protected void onStart(final Cursor cursor) {
        rawContactIdColumn = cursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID);
        // DATA2, DATA3 and DATA5 are read as first, last and middle name, in that order. Changing
        // this mapping changes which name field each value lands in.
        firstNameColumn = cursor.getColumnIndexOrThrow(Data.DATA2);
        lastNameColumn = cursor.getColumnIndexOrThrow(Data.DATA3);
        middleNameColumn = cursor.getColumnIndexOrThrow(Data.DATA5);
    }
}
