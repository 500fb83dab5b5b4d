/*
 * Keeps one JSON string per contact id on top of TwoLevelCache, each backed by a file in the app
 * cache directory. A miss yields "{}" through EmptyJsonLoader. updateJson merges key/value pairs
 * into the stored object, writes the file and drops the in-memory copy. readFromDisk reads the
 * file, storeOnDisk writes it and deleteFromDisk deletes it.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.Context;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.util.TwoLevelCache;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.io.IOUtils;

public final class ContactJsonCache extends TwoLevelCache {
    public ContactJsonCache(Context context) {
        super(context, "contact-json-", new EmptyJsonLoader(), Integer.MAX_VALUE, 100);
    }

    /**
     * The file name is cacheName followed by the id's decimal text; a null id produces a name
     * ending in "null".
     */
    private File cacheFileFor(Long inContactId) {
        return new File(this.context.getCacheDir() + File.separator + this.cacheName + inContactId);
    }

    /**
     * Reads the cached JSON; an unreadable file is removed and an empty object returned.
     */
    private static String readJsonFile(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            try {
                String readString = IOUtils.toString(inputStream);
                return readString;
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        } catch (Exception e) {
            if (file.exists()) {
                if (!file.delete()) {
                    Log.w("ZWOOSHI-LOG", "Error when trying to delete cache file.", e);
                }
            }
            // Returning "{}" gives callers text they can still parse as an object even when the
            // file was missing or unreadable.
            return "{}";
        }
    }

    /**
     * An IOException is logged and the partly written file is deleted, so a later read cannot find
     * truncated JSON; the exception is not rethrown.
     */
    private void writeJsonFile(Long contactId, String json) {
        File file = null;
        try {
            file = cacheFileFor(contactId);
            OutputStream outputStream = new FileOutputStream(file);
            try {
                IOUtils.write(json, outputStream);
            } finally {
                IOUtils.closeQuietly(outputStream);
            }
        } catch (IOException e) {
            Log.e("ZWOOSHI-LOG", "IOException while constructing JSON cache file for contact " + contactId, e);
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    Log.w("ZWOOSHI-LOG", "Error when trying to delete json cache file.", e);
                }
            }
        }
    }

    @Override
    protected final File getCacheFile(Object contactId) {
        return cacheFileFor((Long) contactId);
    }

    @Override
    protected final Object readFromDisk(Object key, File file) {
        return readJsonFile(file);
    }

    /**
     * A null map does nothing. Entries are applied in map iteration order over the cached JSON and
     * overwrite existing keys. Keys must be Strings, or the cast throws. A value JSONObject.put
     * rejects, such as a NaN double, is logged and skipped while the other entries are still
     * saved.
     */
    public final void updateJson(Long contactId, Map map) {
        if (map != null) {
            String originalJson = (String) get(contactId);
            JSONObject json = JsonSerializer.parseJsonObject(originalJson);
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    Log.e("ZWOOSHI-LOG", "updateJson: Value could not be saved. " + "contactId=" + contactId + ", key='" + key + "', value='" + value + "'");
                }
            }
            writeJsonFile(contactId, json.toString());
            // The memory entry is invalidated only after the file is written, so the next get
            // cannot return the old string from memory.
            this.memoryCache.invalidate(contactId);
        }
    }

    @Override
    protected final void storeOnDisk(Object key, Object value) {
        // The value is kept by writing it to the contact's cache file.
        writeJsonFile((Long) key, (String) value);
    }

    @Override
    protected final void deleteFromDisk(Object key, File file) {
        // A failed delete is only logged.
        if (!file.delete()) {
            Log.w("ZWOOSHI-LOG", "Could not delete cache file " + file.getAbsolutePath() + ".");
        }
    }
}
