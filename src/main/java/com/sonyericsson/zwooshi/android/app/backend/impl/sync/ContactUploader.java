/*
 * Uploads contacts to the server resource with the rel urn:zwooshi:contacts, given at
 * construction, which can throw LinkNotFoundException. The contacts are posted in one request as
 * {"contacts":[contact...]}, and the answer is the sync payload.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.impl.json.AbstractLinkResource;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for uploading contacts.
 */
public final class ContactUploader extends AbstractLinkResource {

    /**
     * @param client the client at the server entry point
     * @throws LinkNotFoundException when the server has no contacts resource
     */
    public ContactUploader(LinkClient client) throws LinkNotFoundException {
        super(client, "urn:zwooshi:contacts");
    }

    /**
     * Posts the contacts.
     *
     * @param contacts the LocalRemoteContacts to upload
     * @return the payload the server returned, or null when the upload failed
     */
    public SyncPayload uploadContacts(Collection contacts) {
        try {
            JSONObject request = new JSONObject();
            request.put("contacts", JsonSerializer.remoteContactsToJson(contacts));
            JSONObject response = client.post(link, request);
            return response != null ? JsonSerializer.parseSyncResult(response) : null;
        } catch (JSONException e) {
            Log.e("ZWOOSHI-LOG", "Error when creating JSON.", e);
        }
        return null;
    }

}
