/*
 * Cursor handler that answers whether any row's phone number matches one of the phone numbers of
 * the matcher's target, starting from the default given at construction.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.Collection;

final class PhoneMatchHandler extends CursorHandler<Boolean> {

    private ClosestNameMatcher matcher;
    
    PhoneMatchHandler(ClosestNameMatcher closestNameMatcher, Boolean defaultValue) {
        super(defaultValue);
        this.matcher = closestNameMatcher;
    }

    @Override
    protected void onRow(Cursor cursor) {
        // Column 0 must hold the number. It is compared with each target entry's name using
        // PhoneNumberUtils.compare, which tolerates formatting differences; a match sets true and
        // stops the walk.
        String hiddenPhoneNumber = cursor.getString(0);
        for (NamedCount count : (Collection<NamedCount>) matcher.contact.getPhoneNumbers()) {
            if (PhoneNumberUtils.compare(count.getName(), hiddenPhoneNumber)) {
                setResult(true);
                stop();
            }
        }
    }

}
