/*
 * A predicate that accepts a ContentValues row only the first time its CONTACT_ID is seen. It
 * keeps state between calls, so each pass over a list needs a fresh instance.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentValues;

import com.google.common.base.Predicate;
import com.sonyericsson.zwooshi.android.contacts.Columns;

import java.util.HashSet;
import java.util.Set;

/**
 * A filter for only selecting distinct contacts.
 */
public final class DistinctContactFilter implements Predicate {
    private Set seenIds = new HashSet();

    /**
     * Creates a new {@code DistinctContactFilter}.
     */
    public DistinctContactFilter() {
    }

    @Override
    public boolean apply(Object object) {
        ContentValues cv = (ContentValues) object;
        Long id = (Long) Columns.CONTACT_ID.readFromValues(cv);
        // Set.add returns false for an id already present. With ids 7, 3, 7 the results are true,
        // true, false. A null id is accepted once, like any other value.
        return seenIds.add(id);
    }
}
