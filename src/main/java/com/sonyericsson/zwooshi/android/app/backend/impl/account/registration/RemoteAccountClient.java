/*
 * Posts account registrations to the server resource named by the rel urn:zwooshi:account:remote
 * and parses the reply. The constructor passes the LinkClient and this rel to AbstractLinkResource
 * and declares LinkNotFoundException. postAccount serializes credentials, app and device details
 * to JSON, posts them through the inherited client and link, and hands the response to
 * JsonSerializer.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.impl.json.AbstractLinkResource;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccountCredentials;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AppInfo;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.DeviceDetails;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.RegistrationResult;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import org.json.JSONObject;

/**
 * Representation of the remote account resource.
 */
public final class RemoteAccountClient extends AbstractLinkResource {
    public RemoteAccountClient(final LinkClient client) throws LinkNotFoundException {
        super(client, "urn:zwooshi:account:remote");
    }

    /**
     * Registers the given account to the server.
     *
     * @return The parsed server response, or null on failure.
     */
    public RegistrationResult postAccount(
            final AccountCredentials credentials,
            final AppInfo appInfo,
            final DeviceDetails device) {

        // Stays null when serialization fails or no response arrives, so callers get null in both
        // cases.
        RegistrationResult result = null;
        JsonSerializer jsonSerializer = new JsonSerializer();
        JSONObject postJson =
                JsonSerializer.userAgentToJson(credentials, appInfo, device);
        if (postJson == null)
        {
            Log.e("ZWOOSHI-LOG",
                    "Error when parsing account json.");
        }
        else
        {
            // client and link are inherited from AbstractLinkResource.
            JSONObject responseJson = this.client.post(this.link, postJson);
            if (Log.isLoggable("ZWOOSHI-LOG", Log.DEBUG))
            {
                final String msg = "ResponseJson: " + responseJson;
            }
            // A null response skips parsing; otherwise whatever parseAccountRegistration returns,
            // null included, is passed back unchanged.
            result =
                    responseJson == null ? null : jsonSerializer
                            .parseAccountRegistration(responseJson);
        }
        return result;
    }

}
