/*
 * Guava predicate over contact id to cached JSON entries. It is true when the JSON holds an object
 * under image_data; ContactsSyncManager uses it to find stored images that may need clearing.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import com.google.common.base.Predicate;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;

import java.util.Map;

import org.json.JSONObject;

final class HasImageDataPredicate
    implements Predicate {

    HasImageDataPredicate(ContactsSyncManager contactssyncmanager) {
        syncManager = contactssyncmanager;
    }

    @Override
    public final boolean apply(Object input) {
        Map.Entry entry = (Map.Entry)input;
        String json = (String)entry.getValue();
        JSONObject jsonobject = (new JsonSerializer()).parseJsonObject(json);
        return jsonobject.optJSONObject("image_data") != null;
    }

    private ContactsSyncManager syncManager;
}
