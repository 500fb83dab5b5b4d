/*
 * Fills a map from contact id to a JSONObject holding the photo _id and data_version. Columns are
 * read by position in the contact_id, photo_id, data_version order that getPhotoIdsByContactIds
 * projects. Rows with a photo id of zero or less are skipped, and a later row for the same contact
 * replaces an earlier one.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;
import android.provider.ContactsContract.Data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

final class PhotoDataMapLoader extends CursorHandler {
    PhotoDataMapLoader(Map result) {
        super(result);
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long photoId = cursor.getLong(1);

        if (photoId <= 0) {
            return;
        }

        long contactId = cursor.getLong(0);
        long dataVersion = cursor.getLong(2);

        Map photoData = new HashMap();
        photoData.put(Data._ID, photoId);
        photoData.put(Data.DATA_VERSION, dataVersion);
        ((Map) getResult()).put(contactId, new JSONObject(photoData));
    }
}
