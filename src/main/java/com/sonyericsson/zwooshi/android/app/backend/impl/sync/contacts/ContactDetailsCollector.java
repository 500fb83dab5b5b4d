/*
 * Cursor handler that, for each contact id in column 0, builds a map of its raw contact ids,
 * display name and photo data and stores it in the JSON cache under that id. Each row runs its own
 * provider queries, so cost grows with the number of contacts.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentResolver;
import android.database.Cursor;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the sibling raw contacts, display name and image data of each contact in the cursor
 * and hands them to the JSON cache.
 */
final class ContactDetailsCollector extends BaseCursorHandler {

    private ContactsSync batch;

    private ContentResolver resolver;

    private ContactJsonCache sink;

    ContactDetailsCollector(ContactsSync contactsSync, ContentResolver resolver,
            ContactJsonCache sync) {
        this.batch = contactsSync;
        this.resolver = resolver;
        sink = sync;
    }

    @Override
    protected void onRow(Cursor cursor) {
        long contactId = cursor.getLong(0);

        Map<String, Object> jsonResult = new HashMap<String, Object>();

        List<Long> contactIds = Arrays.asList(contactId);
        // Queried for a single id, so only the first entry is read; its keys are the raw contact
        // ids and its values are ignored.
        Map<Long, Map<Long, Long>> rawContactIdsByContactId = ContactQueries
                .getRawContactsByContactIds(batch.context, contactIds);
        JSONArray siblingArray = new JSONArray();
        // With no raw contacts found, siblings is still present as an empty array.
        if (!rawContactIdsByContactId.isEmpty()) {
            Map<Long, Long> rawContactIds = rawContactIdsByContactId.entrySet().iterator().next()
                    .getValue();
            if (rawContactIds != null) {
                Set<Entry<Long, Long>> rawContactIdEntrySet = rawContactIds.entrySet();
                for (Entry<Long, Long> rawContactIdEntry : rawContactIdEntrySet) {
                    Long rawId = rawContactIdEntry.getKey();
                    Map<String, Object> rawContactEntryMap = new HashMap<String, Object>();
                    rawContactEntryMap.put("_id", rawId);
                    // Each sibling gets a fixed version of 1, e.g. raw id 42 becomes an object
                    // with _id 42 and version 1.
                    rawContactEntryMap.put("version", 1L);
                    JSONObject rawJson = new JSONObject(rawContactEntryMap);
                    siblingArray.put(rawJson);
                }
            }
        }
        jsonResult.put("siblings", siblingArray);
        jsonResult.put("display_name", ContactQueries.getDisplayName(resolver, contactId));
        jsonResult.put("image_data", ContactQueries.getPhotoDataJson(resolver, contactId));

        sink.updateJson(Long.valueOf(contactId), jsonResult);
    }

}
