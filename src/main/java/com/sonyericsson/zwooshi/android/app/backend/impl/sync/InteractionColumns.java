/*
 * Lists the SMS provider columns read when syncing and ranking messages (id, address, date, type,
 * read flag and body), which the SMS queries turn into their projection.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import com.google.common.collect.ImmutableList;

/**
 * The SMS database columns that are used when syncing.
 */
public interface InteractionColumns {
    /**
     * The projection of the SMS queries.
     */
    ImmutableList PROJECTION = ImmutableList.of(
            "_id",
            "address",
            "date",
            "type",
            "read",
            "body");
}
