/*
 * Guava predicate over contact id to ContactName entries. It is true when the current full name
 * differs from the display_name stored in that contact's cached JSON, taken from the map passed
 * in.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import org.apache.commons.lang3.StringUtils;

import com.google.common.base.Predicate;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;

import java.util.Map;

import org.json.JSONObject;

final class DisplayNameChangedPredicate
    implements Predicate {

    DisplayNameChangedPredicate(ContactsSyncManager contactssyncmanager, Map map) {
        syncManager = contactssyncmanager;
        unsyncedContacts = map;
    }

    @Override
    public final boolean apply(Object input) {
        Map.Entry entry = (Map.Entry)input;
        String json = (String)unsyncedContacts.get(entry.getKey());
        JSONObject jsonobject = (new JsonSerializer()).parseJsonObject(json);
        // An absent display_name reads as empty, so a stored JSON without the key and a current
        // name of "A" counts as changed.
        String storedName = jsonobject.optString("display_name", "");
        ContactName contactname = (ContactName)entry.getValue();
        return !StringUtils.equals(storedName, contactname.getFullName());
    }

    private ContactsSyncManager syncManager;
    private Map unsyncedContacts;
}
