/*
 * Picks, among contact rows with _id and display_name, one whose phone data PhoneMatchHandler
 * accepts, preferring the smallest StringUtils.getLevenshteinDistance value between its display name and the remote full name.
 * A value of zero stops the scan at once; otherwise the lowest value so far sets the result. With
 * no phone match the result stays null.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import org.apache.commons.lang3.StringUtils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

final class ClosestNameMatcher extends CursorHandler {
    final RemoteContact contact;
    private int minDistance;
    private ContentResolver resolver;

    ClosestNameMatcher(ContentResolver resolver, RemoteContact contact) {
        super(null);
        // Starts at the int maximum so that the first row with a phone match always becomes the
        // result.
        this.minDistance = Integer.MAX_VALUE;
        this.resolver = resolver;
        this.contact = contact;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        Long contactId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, Long.toString(contactId.longValue())).buildUpon()
                .appendPath("data").build();

        Cursor dataCursor = resolver.query(uri, new String[] { "data1" }, "mimetype = ?", new String[] { "vnd.android.cursor.item/phone_v2" }, null);

        // Only contacts whose phone data matches are candidates; the one with the closest display name wins
        if (((Boolean) CursorQuery.query(dataCursor, new PhoneMatchHandler(this, false)))
                .booleanValue()) {
            int distance = StringUtils.getLevenshteinDistance(displayName, contact.getContactName().getFullName());
            if (distance == 0) {
                setResult(contactId);
                stop();
            } else if (distance < minDistance) {
                this.minDistance = distance;
                setResult(contactId);
            }
        }
    }
}
