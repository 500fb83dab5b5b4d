/*
 * A cursor handler whose result starts at the value given to the constructor and turns true as
 * soon as any row is delivered. LookupUriValidator uses it with false to test whether a lookup
 * query found anything.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

/**
 * Cursor callback that reports whether a lookup returned any row.
 */
final class LookupCallback extends CursorHandler {
    private LookupUriValidator validator;

    /**
     * Creates a new {@code LookupCallback}.
     * @param validator the validator
     * @param initial the initial value
     */
    LookupCallback(LookupUriValidator validator, Boolean initial) {
        super(initial);
        this.validator = validator;
    }

    @Override
    protected void onRow(Cursor cursor) {
        // Every row sets the same value, so only whether any row arrived matters, not how many
        // arrived or what they contain.
        setResult(Boolean.valueOf(true));
    }
}
