/*
 * Guava predicate over contact id to current image JSON. It is true when JsonSerializer.jsonEquals
 * finds the value different from the image_data stored in that contact's cached JSON.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import com.google.common.base.Predicate;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;

import java.util.Map;

import org.json.JSONObject;

final class ImageDataChangedPredicate
    implements Predicate {

    ImageDataChangedPredicate(ContactsSyncManager contactssyncmanager, Map map) {
        syncManager = contactssyncmanager;
        unsyncedContacts = map;
    }

    @Override
    public final boolean apply(Object input) {
        Map.Entry entry = (Map.Entry)input;
        String json = (String)unsyncedContacts.get(entry.getKey());
        JSONObject jsonobject = (new JsonSerializer()).parseJsonObject(json);
        // optJSONObject yields null when image_data is absent or not an object.
        JSONObject storedImage = jsonobject.optJSONObject("image_data");
        JSONObject currentImage = (JSONObject)entry.getValue();
        return !JsonSerializer.jsonEquals(currentImage, storedImage);
    }

    private ContactsSyncManager syncManager;
    private Map unsyncedContacts;
}
