/*
 * Its b method passes one ContentValues to ContactParser.parse; ContactParser.parseAll gives an
 * instance to t.a.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.contact;

import android.content.ContentValues;

import com.google.a.c.h;

final class ContactTransform
        implements
        h<ContentValues, Contact>
{
    @Override
    public final Contact b(final ContentValues pFrom)
    {
        return ContactParser.parse(pFrom);
    }
}
