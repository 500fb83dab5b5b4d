/*
 * Uploads user settings to a server resource. The superclass is given the usersettings link
 * relation at construction, which can throw LinkNotFoundException, and the client and link fields
 * used by pushSettings come from it. The settings map is serialized to JSON and posted in one
 * request.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.impl.json.AbstractLinkResource;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for synchronizing user settings data.
 */
public final class UserSettingsSync extends AbstractLinkResource {

    public UserSettingsSync(LinkClient client) throws LinkNotFoundException {
        super(client, "urn:zwooshi:usersettings");
    }

    /**
     * Write user setting information from a local map to the server.
     * @param mapToSave a Map of user settings to save.
     */
    public void pushSettings(Map mapToSave) {
        // A serialization failure is only logged and the post is skipped, so the caller gets no
        // sign that nothing was sent; other exceptions from the post are not caught here.
        JSONObject settingsJson;
        JsonSerializer serializer = new JsonSerializer();
        try {
            settingsJson = serializer.mapToJson(mapToSave);
           client.post(link, settingsJson);
        } catch (JSONException e) {
            Log.e("ZWOOSHI-LOG", "Error when creating JSON.", e);
        }
    }

}
