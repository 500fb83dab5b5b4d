/*
 * Sign-in stand-in for the Facebook SDK's main class. It keeps a real session (access token and
 * expiry, isSessionValid), but authorization shows no dialog and starts no other app: it completes
 * at once through the listener with a random access token that it issues itself, valid for 60
 * days. Graph requests are real HTTP requests to <graph base>/<path>?access_token=...&<params>,
 * where the system property facebook.graph.base sets the graph base (default
 * https://graph.facebook.com/); the body comes back as a String. DialogListener, the SDK's sign-in
 * listener, reports the end of an authorization.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A sign-in session stand-in: access token, expiry, authorization and Graph requests.
 */
public class Facebook {

    private static final String TAG = "ZWOOSHI-LOG";

    /** The graph base used when the system property facebook.graph.base is not set. */
    private static final String DEFAULT_GRAPH_BASE = "https://graph.facebook.com/";

    /** Lifetime of an access token that authorize issues: 60 days, in seconds. */
    private static final long TOKEN_LIFETIME_SECONDS = 60L * 24L * 60L * 60L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String appId;

    private String accessToken;

    /** Expiry in ms since the epoch; 0 means the token never expires. */
    private long accessExpires;

    /**
     * A session for an application id, with no access token yet.
     *
     * @param appId the application id
     */
    public Facebook(final String appId) {
        this.appId = appId;
    }

    /**
     * Sets the access token.
     *
     * @param token the token, or null for none
     */
    public void setAccessToken(final String token) {
        accessToken = token;
    }

    /**
     * Sets the expiry as seconds from now; null or "0" means it never
     * expires.
     *
     * @param expiresIn seconds from now, as a decimal string
     */
    public void setAccessExpiresIn(final String expiresIn) {
        if (expiresIn == null || "0".equals(expiresIn)) {
            accessExpires = 0L;
        } else {
            accessExpires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
    }

    /**
     * Whether there is an access token that has not expired.
     *
     * @return true if the session is valid
     */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0L || System.currentTimeMillis() < accessExpires);
    }

    /**
     * The access token.
     *
     * @return the token, or null if none is set
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The expiry of the access token.
     *
     * @return ms since the epoch, or 0 if it never expires
     */
    public long getAccessExpires() {
        return accessExpires;
    }

    /**
     * GETs a Graph path with the session's access token.
     *
     * @param graphPath the path, e.g. "me"
     * @return the answer body, also when the server answers with an error status
     * @throws IOException if the request fails
     */
    public String request(final String graphPath) throws IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /**
     * Requests a Graph path with the session's access token and the given parameters in the query
     * string.
     *
     * @param graphPath the path, e.g. "me/friends"
     * @param params string parameters added to the query
     * @param httpMethod the HTTP method, e.g. "GET"
     * @return the answer body, also when the server answers with an error status
     * @throws IOException if the request fails (MalformedURLException for a bad graph base)
     */
    public String request(final String graphPath, final Bundle params, final String httpMethod) throws IOException {
        final Bundle query = new Bundle(params);
        if (isSessionValid()) {
            query.putString("access_token", accessToken);
        }
        final StringBuilder url = new StringBuilder(System.getProperty("facebook.graph.base", DEFAULT_GRAPH_BASE));
        if (url.charAt(url.length() - 1) != '/') {
            url.append('/');
        }
        url.append(graphPath);
        char separator = '?';
        for (final String key : query.keySet()) {
            final Object value = query.get(key);
            url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            separator = '&';
        }
        Log.i(TAG, "Facebook stand-in: " + httpMethod + " " + graphPath);
        final HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setRequestMethod(httpMethod);
            final InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            try {
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Signs in: completes at once through the listener with a new access token.
     *
     * @param activity the calling activity
     * @param permissions the permissions asked for
     * @param listener receives the token
     */
    public void authorize(final Activity activity, final String[] permissions, final DialogListener listener) {
        authorize(activity, permissions, 0, listener);
    }

    /**
     * Signs in with an activity code (-1 asks for the dialog): the stand-in shows no
     * dialog and starts no activity, whatever the code, and completes at once through the
     * listener with a new access token.
     *
     * @param activity the calling activity
     * @param permissions the permissions asked for
     * @param activityCode the request code for a sign-in activity, or -1
     * @param listener receives the token
     */
    public void authorize(final Activity activity, final String[] permissions, final int activityCode, final DialogListener listener) {
        final byte[] tokenBytes = new byte[24];
        RANDOM.nextBytes(tokenBytes);
        final StringBuilder token = new StringBuilder();
        for (final byte tokenByte : tokenBytes) {
            token.append(String.format("%02x", tokenByte & 0xff));
        }
        final String expiresIn = Long.toString(TOKEN_LIFETIME_SECONDS);
        setAccessToken(token.toString());
        setAccessExpiresIn(expiresIn);
        Log.i(TAG, "Facebook stand-in: signed in app " + appId + " with permissions "
                + Arrays.toString(permissions) + ", token expires in " + expiresIn + " s");
        final Bundle values = new Bundle();
        values.putString("access_token", token.toString());
        values.putString("expires_in", expiresIn);
        listener.onComplete(values);
    }

    /**
     * Resumes a sign-in after the activity was recreated. No sign-in of the stand-in is ever left
     * pending, so this signs in again as authorize(Activity, String[], DialogListener) does.
     *
     * @param activity the recreated activity
     * @param permissions the permissions asked for
     * @param listener receives the token
     */
    public void resumeAuthorize(final Activity activity, final String[] permissions, final DialogListener listener) {
        authorize(activity, permissions, listener);
    }

    /**
     * Takes an activity result of a sign-in. The stand-in starts no sign-in
     * activity, so no result is its own and each is ignored.
     *
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the result data
     */
    public void authorizeCallback(final int requestCode, final int resultCode, final Intent data) {
    }
    /**
     * Receives the outcome of an authorization started with authorize.
     */
    public interface DialogListener {
        /**
         * The authorization succeeded.
         *
         * @param values holds "access_token" and "expires_in" (seconds, as a string)
         */
        void onComplete(Bundle values);

        /**
         * The service reported an error.
         *
         * @param error the error
         */
        void onFacebookError(FacebookError error);

        /**
         * The sign-in dialog failed.
         *
         * @param error the error
         */
        void onError(DialogError error);

        /**
         * The user cancelled the sign-in.
         */
        void onCancel();
    }
}
