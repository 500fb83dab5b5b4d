/*
 * Maps contact ContentValues to their CONTACT_ID, for places that need a function from values to a
 * key.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentValues;

import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.google.common.base.Function;

/**
 * Function object that extracts a contact id from contact values.
 *
 */
final class ContactIdFunction implements Function {

    private ContactQueries owner;

    /**
     * The constructor.
     * @param contactQueries The owner.
     */
    ContactIdFunction(final ContactQueries contactQueries) {
        owner = contactQueries;
    }

    @Override
    public Object apply(final Object key) {
        final ContentValues values = ((ContentValues) key);
        // Returns the stored Long as it is, or null when the column is absent. The argument must
        // be ContentValues.
        return (Long) Columns.CONTACT_ID.readFromValues(values);
    }
}
