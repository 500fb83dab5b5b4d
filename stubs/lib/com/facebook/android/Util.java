/*
 * Stand-in for the Facebook SDK's helper class (Util), with the one member the project calls:
 * parseJson parses a Graph answer and throws FacebookError when it reports an error.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for Graph answers.
 */
public final class Util {

    private Util() {
    }

    /**
     * Parses a Graph answer into a JSONObject. An answer of "false", an "error" object (its
     * "message" and "type" go into the FacebookError) or an "error_code" with "error_msg" is
     * thrown as FacebookError.
     *
     * @param response the answer body
     * @return the parsed object
     * @throws JSONException if the body is not a JSON object
     * @throws FacebookError if the answer reports an error
     */
    public static JSONObject parseJson(final String response) throws JSONException, FacebookError {
        if ("false".equals(response)) {
            throw new FacebookError("request failed");
        }
        final JSONObject json = new JSONObject(response);
        final JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new FacebookError(error.optString("message"), error.optString("type"));
        }
        if (json.has("error_code") && json.has("error_msg")) {
            throw new FacebookError(json.getString("error_msg"));
        }
        return json;
    }
}
