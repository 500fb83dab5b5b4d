/*
 * Guava Function that turns a contact's cached JSON string into a sorted map from each sibling _id
 * to 1, the form ChangedDataPredicate compares with the current raw contacts. ContactsSyncManager
 * applies it lazily through Maps.transformValues.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.util.Log;

import com.google.common.base.Function;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ParseSiblingsFunction
    implements Function {

    ParseSiblingsFunction(ContactsSyncManager contactssyncmanager) {
        contactsSyncManager = contactssyncmanager;
    }

    private static Map parseSiblings(String json) {
        TreeMap treemap;
        try {
            JSONObject jsonobject = (new JsonSerializer()).parseJsonObject(json);
            JSONArray jsonarray = JsonSerializer.getJsonArray(jsonobject, "siblings");
            treemap = new TreeMap();
            int i = 0;
            // Array elements that are not JSON objects are skipped; a sibling object without a
            // numeric _id makes getLong throw JSONException.
            for (int length = jsonarray.length(); i < length; i++) {
                JSONObject siblingObject = jsonarray.optJSONObject(i);
                if (siblingObject != null)
                    treemap.put(Long.valueOf(siblingObject.getLong("_id")), Long.valueOf(1L));
            }

        } catch (JSONException jsonexception) {
            // A parse error is logged and rethrown unchecked, since Function.apply cannot declare
            // JSONException.
            Log.w("ZWOOSHI-LOG", "collectUnsyncedJsonSiblings: Error parsing sibling JSON. Returning false.", jsonexception);
            throw new RuntimeException(jsonexception);
        }
        return treemap;
    }

    @Override
    public final Object apply(Object input) {
        String json = (String)input;
        return parseSiblings(json);
    }

    private ContactsSyncManager contactsSyncManager;
}
