/*
 * Cursor handler that appends a NamedCount of phone number and type, one per row, to the
 * collection the caller supplies; ContactAggregator uses it to gather a contact's numbers before
 * creating a remote contact.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.Collection;

/**
 * Loads phone numbers into a collection of named counts.
 */
final class PhoneNumberLoader extends CursorHandler {
    /**
     * The owning selector.
     */
    private ContactAggregator selector;

    /**
     * Creates a new PhoneNumberLoader to load into a collection of named
     * counts.
     * @param selector the selector to use.
     * @param result The result collection to use.
     */
    PhoneNumberLoader(final ContactAggregator selector, final Collection result) {
        super(result);
        this.selector = selector;
    }

    @Override
    protected final void onRow(final Cursor cursor) {
        // Column indices are looked up on every row, and getColumnIndexOrThrow throws
        // IllegalArgumentException if the projection lacks NUMBER or TYPE.
        int phoneColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int typeColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
        String phone = cursor.getString(phoneColumn);
        int type = cursor.getInt(typeColumn);
        ((Collection) getResult()).add(new NamedCount(phone, type));
    }
}
