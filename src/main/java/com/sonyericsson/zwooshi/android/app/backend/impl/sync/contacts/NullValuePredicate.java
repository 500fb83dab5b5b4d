/*
 * Guava predicate that is true for map entries with a null value; ContactsSyncManager uses it to
 * pick contacts with no raw contacts left.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import com.google.common.base.Predicate;

import java.util.Map;

final class NullValuePredicate
    implements Predicate {

    NullValuePredicate(ContactsSyncManager contactssyncmanager) {
        syncManager = contactssyncmanager;
    }

    @Override
    public final boolean apply(Object input) {
        Map.Entry entry = (Map.Entry)input;
        return entry.getValue() == null;
    }

    private ContactsSyncManager syncManager;
}
