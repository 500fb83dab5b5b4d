/*
 * Cursor handler whose result starts as null and becomes the long in column 0, the PHOTO_ID that
 * ContactPhotoStreamProvider requests.
 */
package com.sonyericsson.androidapp.smart.app.backend.impl.contact;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

final class PhotoIdCallback extends CursorHandler {
    private ContactPhotoStreamProvider provider;
    
    PhotoIdCallback(ContactPhotoStreamProvider provider) {
        super(null);
        this.provider = provider;
    }
    
    @Override
    protected final void onRow(Cursor cursor) {
        long result = cursor.getLong(0);
        // There is no stop() call, so each row handed in replaces the result.
        setResult(result);
    }
}
