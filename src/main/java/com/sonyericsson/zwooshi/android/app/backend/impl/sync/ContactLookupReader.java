/*
 * Turns the dirty raw contacts of the app's account type (rows of contact_id, sourceid and _id)
 * into LocalRemoteContacts to upload: the raw contact id as local id, the sourceid as server id,
 * the contact's lookup key as name, its structured name (preferring one from another account),
 * its phone numbers, its starred flag and the app's hidden setting. Raw contacts whose contact is
 * gone are left out. The result starts as an empty list.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.LocalRemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

final class ContactLookupReader extends CursorHandler {
    private final ZwooshiSyncAdapter adapter;
    private final ContentResolver resolver;

    ContactLookupReader(ZwooshiSyncAdapter adapter, ContentResolver resolver) {
        super(new ArrayList());
        this.adapter = adapter;
        this.resolver = resolver;
    }

    @Override
    protected void onRow(Cursor cursor) {
        long contactId = cursor.getLong(0);
        String sourceId = cursor.getString(1);
        long rawContactId = cursor.getLong(2);
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);

        String lookupKey = null;
        String displayName = null;
        boolean starred = false;
        Cursor contact = resolver.query(contactUri,
                new String[] {Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.STARRED}, null, null, null);
        if (contact != null) {
            try {
                if (contact.moveToFirst()) {
                    lookupKey = contact.getString(0);
                    displayName = contact.getString(1);
                    starred = contact.getInt(2) == 1;
                }
            } finally {
                contact.close();
            }
        }
        if (lookupKey == null) {
            return;
        }

        ContactName name = new ContactName(displayName);
        boolean otherName = false;
        boolean hidden = false;
        HashSet phones = new HashSet();
        Cursor data = resolver.query(Uri.withAppendedPath(contactUri, Contacts.Data.CONTENT_DIRECTORY),
                new String[] {Data.MIMETYPE, Data.RAW_CONTACT_ID, "data1", "data2", "data3", "data5"},
                null, null, null);
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    String mimeType = data.getString(0);
                    boolean own = data.getLong(1) == rawContactId;
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        phones.add(new NamedCount(data.getString(2), data.getInt(3)));
                    } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) && !otherName) {
                        // data2 given, data3 family and data5 middle name
                        name = new ContactName(data.getString(3), data.getString(4), data.getString(5),
                                displayName);
                        otherName = !own;
                    } else if (own && "vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.checkbox_setting"
                            .equals(mimeType)
                            && "com.sonyericsson.zwooshi.android.hidden_setting".equals(data.getString(3))) {
                        hidden = Boolean.parseBoolean(data.getString(2));
                    }
                }
            } finally {
                data.close();
            }
        }

        Long serverId = TextUtils.isEmpty(sourceId) ? null : Long.valueOf(sourceId);
        ((Collection) getResult()).add(new LocalRemoteContact(Long.valueOf(rawContactId), serverId,
                lookupKey, name, phones, starred, hidden));
    }
}
