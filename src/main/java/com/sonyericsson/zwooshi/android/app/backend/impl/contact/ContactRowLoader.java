/*
 * Turns each row of a raw-contacts cursor into a ScoredContact that holds a ContentValues record
 * and a float score, and collects them into the ArrayList handed to CursorHandler. onStart looks
 * up the six column indices once per cursor and onRow reads them. Those indices are the only state
 * the two methods share, so onStart has to run on the same cursor before any row is handled.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.ScoredContact;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.android.contacts.ContextState;
import com.sonyericsson.zwooshi.android.contacts.SyncSource;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads contacts into a collection of scored
 * contacts.
 */
final class ContactRowLoader extends CursorHandler {
    /**
     * Id column index.
     */
    private int idColumn;
    /**
     * Contact id column index.
     */
    private int contactIdColumn;
    /**
     * Sync 1 column index. Contains the order.
     */
    private int sync1Column;
    /**
     * Sync 2 column index. Contains the Facebook id.
     */
    private int sync2Column;
    /**
     * Sync 3 column index. Contains the relation score.
     */
    private int sync3Column;
    /**
     * Source id column index. Contains the server status.
     */
    private int sourceIdColumn;

    /**
     * Creates a new Handler that will load rows into a list of scored contacts.
     *
     */
    public ContactRowLoader() {
        // The result list starts empty and belongs to the handler; onRow casts getResult() back to
        // List and appends one entry per row.
        super(new ArrayList<ScoredContact>());
    }

    @Override
    protected final void onStart(final Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the projection lacks a
        // column, so the cursor must include _ID, CONTACT_ID, SYNC1, SYNC2, SYNC3 and SOURCE_ID.
        this.idColumn = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
        this.contactIdColumn = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID);
        this.sync1Column = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.SYNC1);
        this.sync2Column = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.SYNC2);
        this.sync3Column = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.SYNC3);
        this.sourceIdColumn = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.SOURCE_ID);
    }

    /**
     *{@inheritDoc}
     */
    @Override
    protected final void onRow(final Cursor cursor) {
        final ContentValues rowValues = new ContentValues();
        long rawContactId = cursor.getLong(this.idColumn);
        // Both ID and RAW_CONTACT_ID get the raw contact _ID, so the record is keyed by the raw
        // contact, while the aggregate contact goes separately into CONTACT_ID.
        Columns.ID.writeToValues(rowValues, rawContactId);
        Columns.RAW_CONTACT_ID.writeToValues(rowValues, rawContactId);

        Columns.CONTACT_ID.writeToValues(rowValues, cursor.getLong(this.contactIdColumn));

        String order = cursor.getString(this.sync1Column);
        boolean hasOrder = order != null;
        // A SYNC1 value marks the contact active with its parsed order: "3" gives ORDER 3 and
        // ACTIVE, while null gives ORDER -1 and INACTIVE. A non-numeric value throws
        // NumberFormatException out of onRow.
        if (hasOrder) {
            Columns.ORDER.writeToValues(rowValues, Integer.parseInt(order));
            Columns.CONTEXT_STATE.writeToValues(rowValues, ContextState.ACTIVE.getValue());
        } else {
            Columns.ORDER.writeToValues(rowValues, -1);
            Columns.CONTEXT_STATE.writeToValues(rowValues, ContextState.INACTIVE.getValue());
        }

        Long sourceId = cursor.getLong(this.sourceIdColumn);
        // Any non-zero source id maps to SERVER and zero maps to LOCAL.
        SyncSource syncSource = (sourceId != null && sourceId != 0) ? SyncSource.SERVER : SyncSource.LOCAL;

        Columns.SERVER_STATE.writeToValues(rowValues, syncSource.getValue());
        Columns.FACEBOOK_ID.writeToValues(rowValues, cursor.getString(this.sync2Column));

        ((List) getResult()).add(new ScoredContact(rowValues, cursor.getFloat(this.sync3Column)));
    }

}
