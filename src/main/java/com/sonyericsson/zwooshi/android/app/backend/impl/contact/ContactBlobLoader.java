/*
 * Cursor handler that takes the first non-null blob in column 0 as the contact image stream, stops
 * iterating, and records in the result whether iteration completed.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;
import org.apache.commons.lang3.tuple.MutablePair;

import java.io.ByteArrayInputStream;

/**
 * Loads the binary data in a stream, as soon as it encounters it.
 *
 */
final class ContactBlobLoader extends CursorHandler {

    private ContactPhotoSource photoSource;

    ContactBlobLoader(final ContactPhotoSource photoSource, final MutablePair result) {

        super(result);
        this.photoSource = photoSource;
    }

    @Override
    protected final void onRow(final Cursor cursor) {

        // Column 0 must be the blob column of the query's projection. Rows whose blob is null are
        // skipped.
        byte[] data = cursor.getBlob(0);
        if (data != null) {
            ((MutablePair) getResult()).right = new ByteArrayInputStream(data);
            // Stopping here means later rows can never replace the stream already stored in the
            // result.
            stop();
        }
    }
    @Override
    protected final void onFinished(final Cursor cursor, final boolean completed) {

        ((MutablePair) getResult()).left = completed;
    }
}
