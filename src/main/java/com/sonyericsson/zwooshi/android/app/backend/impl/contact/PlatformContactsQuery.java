/*
 * Loads the device's phone-book contacts that have a raw contact in accounts of one type, as
 * ContentValues rows with the Columns keys that ContactParser reads (id, contact id, display name,
 * lookup key and starred). It first collects the contact ids of the raw contacts of that account
 * type, then reads those contacts. The contacts sync parses the rows into Contacts and hands them
 * to each account provider's cacheContactPictures.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.sonyericsson.zwooshi.android.contacts.Columns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Query of the platform (phone-book) contacts of one account type.
 *
 */
public final class PlatformContactsQuery {

    /**
     * Reads the contacts that have a raw contact of the given account type.
     *
     * @param resolver the resolver to query.
     * @param accountType the account type of the raw contacts.
     * @return one ContentValues per contact; empty when there is none or the provider gives no
     * cursor.
     */
    public Collection<ContentValues> query(final ContentResolver resolver, final String accountType) {
        final List<ContentValues> result = new ArrayList<ContentValues>();
        final Set<String> contactIds = new LinkedHashSet<String>();
        final Cursor rawCursor = resolver.query(RawContacts.CONTENT_URI,
                new String[] {RawContacts.CONTACT_ID}, RawContacts.ACCOUNT_TYPE + " = ?",
                new String[] {accountType}, null);
        if (rawCursor != null) {
            try {
                while (rawCursor.moveToNext()) {
                    if (!rawCursor.isNull(0)) {
                        contactIds.add(Long.toString(rawCursor.getLong(0)));
                    }
                }
            } finally {
                rawCursor.close();
            }
        }
        if (contactIds.isEmpty()) {
            return result;
        }

        // One "?" per contact id, so ids 3 and 8 give "_id IN (?,?)".
        final StringBuilder selection = new StringBuilder(BaseColumns._ID).append(" IN (");
        for (int i = 0; i < contactIds.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        final Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[] {
                Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.STARRED
        }, selection.toString(), contactIds.toArray(new String[contactIds.size()]), null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final ContentValues values = new ContentValues();
                    final long id = cursor.getLong(0);
                    Columns.ID.writeToValues(values, id);
                    Columns.CONTACT_ID.writeToValues(values, id);
                    Columns.CONTACT_LOOKUP_KEY.writeToValues(values, cursor.getString(1));
                    Columns.DISPLAY_NAME.writeToValues(values, cursor.getString(2));
                    Columns.STARRED.writeToValues(values, ContactQueries.parseFlag(cursor.getString(3)));
                    result.add(values);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
