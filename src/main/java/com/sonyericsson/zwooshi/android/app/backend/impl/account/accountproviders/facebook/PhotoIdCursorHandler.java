/*
 * Reads column 0 of a contact row, the photo_id in the resolver's projection, as a Long result;
 * the resolver treats 0 as meaning no photo.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

/**
 * Reads the photo ID from a contact row.
 */
final class PhotoIdCursorHandler extends CursorHandler {

    private ContactsPhotoResolver resolver;
    
    PhotoIdCursorHandler(ContactsPhotoResolver contactsPhotoResolver) {
        super(null);
        this.resolver = contactsPhotoResolver;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        setResult(Long.valueOf(cursor.getLong(0)));
    }

}
