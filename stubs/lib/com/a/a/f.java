/*
 * Stand-in for the Facebook SDK's helper class (Util) under its obfuscated name, with the one
 * member the project calls: b(String) parses a Graph answer and throws d when it reports an error.
 */
package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for Graph answers.
 */
public final class f {

    private f() {
    }

    /**
     * Parses a Graph answer into a JSONObject (parseJson). An answer of "false", an "error"
     * object (its "message" and "type" go into the d) or an "error_code" with "error_msg" is
     * thrown as d.
     *
     * @param response the answer body
     * @return the parsed object
     * @throws JSONException if the body is not a JSON object
     * @throws d if the answer reports an error
     */
    public static JSONObject b(final String response) throws JSONException, d {
        if ("false".equals(response)) {
            throw new d("request failed");
        }
        final JSONObject json = new JSONObject(response);
        final JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new d(error.optString("message"), error.optString("type"));
        }
        if (json.has("error_code") && json.has("error_msg")) {
            throw new d(json.getString("error_msg"));
        }
        return json;
    }
}
