/*
 * Its b method passes one ContentValues to ContactParser.parse; ContactParser.parseAll gives an
 * instance to Collections2.transform.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.contact;

import android.content.ContentValues;

import com.google.common.base.Function;

final class ContactTransform
        implements
        Function<ContentValues, Contact>
{
    @Override
    public final Contact apply(final ContentValues pFrom)
    {
        return ContactParser.parse(pFrom);
    }
}
