/*
 * Holds two constant column lists over ContactsContract.Data, built with cy.a. fullProjection
 * repeats basicProjection's eight columns and adds CONTACT_ID plus the literal column
 * name_raw_contact_id.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl;

import android.provider.ContactsContract.Data;

import com.google.a.a.cy;

public interface ContactProjections
{
    cy basicProjection = cy.a(Data._ID,
            Data.RAW_CONTACT_ID,
            Data.MIMETYPE,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            Data.DATA5);

    cy fullProjection = cy.a(Data._ID,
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
