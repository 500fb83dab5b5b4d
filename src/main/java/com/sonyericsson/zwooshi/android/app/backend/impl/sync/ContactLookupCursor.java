/*
 * Reads the contact row (_id, display_name, starred) that InteractionContactLoader found for an
 * interaction and fills its holders: the starred flag from the row, the server id (the sourceid of
 * the app's raw contact of the contact) through RawContactIdCursorReader, and the name, phone
 * numbers, phone match and hidden setting from the contact's data rows through
 * ContactDataCursorReader. The result is the id of the app's raw contact, or null when the contact
 * has none, so that clearing dirty flags by it reaches the app's own raw contact only.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import org.apache.commons.lang3.mutable.MutableObject;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.HashSet;

final class ContactLookupCursor extends CursorHandler {
    final InteractionContactLoader owner;
    final MutableObject nameTarget;
    private final MutableObject starTarget;
    final HashSet phones;
    final MutableObject phoneTarget;
    final MutableObject hiddenTarget;
    final MutableObject rawIdTarget;

    ContactLookupCursor(InteractionContactLoader owner, MutableObject nameTarget, MutableObject starTarget, HashSet phones,
            MutableObject phoneTarget, MutableObject hiddenTarget, MutableObject rawIdTarget) {
        super(null);
        this.owner = owner;
        this.nameTarget = nameTarget;
        this.starTarget = starTarget;
        this.phones = phones;
        this.phoneTarget = phoneTarget;
        this.hiddenTarget = hiddenTarget;
        this.rawIdTarget = rawIdTarget;
    }

    @Override
    protected void onRow(Cursor cursor) {
        long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(Contacts._ID));
        starTarget.setValue(Boolean.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.STARRED)) == 1));

        long rawContactId = ContactQueries.findRawContactIdByContactId(owner.session.getContext(),
                owner.resolver, contactId);
        Long appRawContactId = null;
        if (rawContactId > 0) {
            appRawContactId = Long.valueOf(rawContactId);
            CursorQuery.query(owner.resolver.query(RawContacts.CONTENT_URI,
                    new String[] {RawContacts.SOURCE_ID}, RawContacts._ID + " = ?",
                    new String[] {String.valueOf(rawContactId)}, null), new RawContactIdCursorReader(this));
        }

        Uri dataUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                Contacts.Data.CONTENT_DIRECTORY);
        CursorQuery.query(owner.resolver.query(dataUri, new String[] {
                Data.MIMETYPE, Data.RAW_CONTACT_ID, "data1", "data2", "data3", "data5"
        }, null, null, null), new ContactDataCursorReader(this, appRawContactId));

        setResult(appRawContactId);
        stop();
    }
}
