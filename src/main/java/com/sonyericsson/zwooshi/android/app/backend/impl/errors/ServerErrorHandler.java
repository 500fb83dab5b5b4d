/*
 * Checks each server response for an "errorCode" field. Code 1 is turned into a broadcast, under
 * the action taken from the account settings, that carries the client URI and any user message
 * parts; the response value is then cleared. Any other code is logged along with the full JSON. A
 * JSON parsing failure is only logged and leaves the response as it was.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.errors;

import org.apache.commons.lang3.mutable.MutableObject;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General error handler implementation. Looks for server generated error messages and
 * broadcasts them so the app can tell the user what happened.
 */
public final class ServerErrorHandler implements ResponseCallback {

    /** The context. */
    private final Context context;

    /** The account settings. */
    private final AccountProviderInfo settings;

    /**
     * Creates a new {@link ServerErrorHandler} instance.
     * @param context The current context.
     * @param settings Backend specific settings to use.
     */
    public ServerErrorHandler(final Context context, final AccountProviderInfo settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void onResponse(final MutableObject response) {
        // The value must be a JSONObject or null; any other type throws a ClassCastException,
        // which the catch below does not handle.
        JSONObject json = (JSONObject) response.getValue();
        if (json != null && json.has("errorCode")) {
            try {
                int errorCode = json.getInt("errorCode");
                if (errorCode == 1) {
                    // getJSONObject throws JSONException when "errorData" is absent, so no
                    // broadcast is sent and the response keeps its value.
                    JSONObject errorData = json.getJSONObject("errorData");
                    // optString yields an empty string, not null, when "clientUri" is missing, so
                    // the extra is always present.
                    String clientUri = errorData.optString("clientUri");

                    String title = null;
                    String text = null;
                    String ticker = null;
                    JSONObject userMessage = errorData.optJSONObject("userMessage");
                    if (userMessage != null) {
                        // The null fallback keeps missing message parts null, so the matching
                        // extras below are skipped instead of being sent as empty strings.
                        ticker = userMessage.optString("ticker", null);
                        title = userMessage.optString("title", null);
                        text = userMessage.optString("text", null);
                    }

                    Intent intent = new Intent(this.settings.invalidClientAction());
                    intent.putExtra("com.sonyericsson.zwooshi.client_uri", clientUri);
                    if (ticker != null) {
                        intent.putExtra("com.sonyericsson.zwooshi.user_message_ticker", ticker);
                    }
                    if (title != null) {
                        intent.putExtra("com.sonyericsson.zwooshi.user_message_title", title);
                    }
                    if (text != null) {
                        intent.putExtra("com.sonyericsson.zwooshi.user_message_text", text);
                    }

                    this.context.sendBroadcast(intent);
                    // Runs only after the broadcast, leaving nothing in the response for code that
                    // reads it after this callback.
                    response.setValue(null);
                } else {
                    String jsonContent = json.toString();
                    Log.w("ZWOOSHI-LOG",
                            "Received unrecognized error code from the server. ErrorCode: "
                            + errorCode + "\nComplete json response:\n" + jsonContent);
                }

            } catch (JSONException e) {
                Log.e("ZWOOSHI-LOG", "Error when parsing general error from server.", e);
            }

        }

    }

}
