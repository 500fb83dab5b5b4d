/*
 * Guava predicate over contact id to current sibling map. It is true when the value is null or
 * differs by Map.equals from that contact's parsed siblings in oldData.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import com.google.common.base.Predicate;

import java.util.Map;

final class ChangedDataPredicate
    implements Predicate {

    ChangedDataPredicate(ContactsSyncManager contactssyncmanager, Map map) {
        syncManager = contactssyncmanager;
        oldData = map;
    }

    @Override
    public final boolean apply(Object input) {
        Map.Entry entry = (Map.Entry)input;
        if (entry.getValue() == null) {
            return true;
        } else {
            Map map = (Map)entry.getValue();
            // An id missing from oldData compares against null and counts as changed.
            return !map.equals(oldData.get(entry.getKey()));
        }
    }

    private ContactsSyncManager syncManager;
    private Map oldData;
}
