/*
 * Cursor handler that sets its result from column 0, which the ContactPhotoStreamProvider
 * projection makes account_type, and stops after that first row.
 */
package com.sonyericsson.androidapp.smart.app.backend.impl.contact;

import org.apache.commons.lang3.StringUtils;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

final class FacebookCheckCallback extends CursorHandler {
    private ContactPhotoStreamProvider provider;
    
    FacebookCheckCallback(ContactPhotoStreamProvider provider, Boolean result) {
        super(result);
        this.provider = provider;
    }
    
    @Override
    protected final void onRow(Cursor cursor) {
        String account_type = cursor.getString(0);
        boolean result = StringUtils.startsWith(account_type, "com.facebook");
        setResult(result);
        stop();
    }
}
