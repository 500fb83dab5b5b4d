/*
 * Holds two constant column lists over ContactsContract.Data, built with ImmutableList.of. fullProjection
 * repeats basicProjection's eight columns and adds CONTACT_ID plus the literal column
 * name_raw_contact_id.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl;

import android.provider.ContactsContract.Data;

import com.google.common.collect.ImmutableList;

public interface ContactProjections
{
    ImmutableList basicProjection = ImmutableList.of(Data._ID,
            Data.RAW_CONTACT_ID,
            Data.MIMETYPE,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            Data.DATA5);

    ImmutableList fullProjection = ImmutableList.of(Data._ID,
            Data.RAW_CONTACT_ID,
            Data.MIMETYPE,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            Data.DATA5,
                    
            Data.CONTACT_ID,
            "name_raw_contact_id");
}
