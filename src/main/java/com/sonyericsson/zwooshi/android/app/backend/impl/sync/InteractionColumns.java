/*
 * Lists the SMS provider columns read when syncing and ranking messages (id, address, date, type,
 * read flag and body), which the SMS queries turn into their projection.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import com.google.a.a.cy;

/**
 * The SMS database columns that are used when syncing.
 */
public interface InteractionColumns {
    /**
     * The projection of the SMS queries.
     */
    cy PROJECTION = cy.a(
            "_id",
            "address",
            "date",
            "type",
            "read",
            "body");
}
