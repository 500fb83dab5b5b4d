/*
 * Completes a Facebook sign-in off the main thread. doInBackground reads the profile through the
 * activity's fetchUserData, checks the fields it needs, and stores the token, its expiry and the
 * profile through addOrUpdateAccount. onPostExecute then receives the resulting message on the
 * main thread, hides the activity's progress dialog, shows the message and finishes the activity.
 * Success, failure and cancellation all end with the activity finished.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import org.apache.commons.lang3.StringUtils;

import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.androidapp.smart.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookLoginTask extends AsyncTask {

    /** The access token used for requesting data from facebook. */
    private String accessToken;

    /** The estimated date where the facebook token expires. */
    private long expiresAt;

    /** The login activity connected to this task. */
    private LoginFacebookActivity activity;

    /**
     * Creates a new instance of this class.
     * @param activity The login activity that started the login task
     * @param token The access token.
     * @param expires The estimated date where the facebook token expires.
     */
    FacebookLoginTask(final LoginFacebookActivity activity, final String token, final long expires) {
        super();
        this.activity = activity;
        this.accessToken = token;
        this.expiresAt = expires;
    }

    /**
     * Adds the user's Facebook account to Android's account manager.
     * @return the message to show to the user.
     */
    private String addFacebookAccount() {
        // name, email, id and link must all be present. A missing one throws IOException before
        // any user data is written, so the user sees only the general failure text. The email also
        // serves as the account name passed to addOrUpdateAccount.
        String message = null;
        try {
            AccountManager accountManager = AccountManager.get(activity);

            Bundle userData = new Bundle();
            JSONObject json = activity.fetchUserData(accessToken);

            if (!json.has("name")) {
                throw new IOException("Could not find 'name' attribute.");
            }
            String name = json.getString("name");

            if (!json.has("email")) {
                throw new IOException("Could not find 'email' attribute.");
            }
            String email = json.getString("email");

            if (!json.has("id")) {
                throw new IOException("Could not find 'id' attribute.");
            }
            String id = json.getString("id");

            if (!json.has("link")) {
                throw new IOException("Could not find 'link' attribute.");
            }
            String profileLink = json.getString("link");

            // Every key ends in _facebook, and every value is stored as a string, including the
            // active flag and the expiry.
            userData.putString("remote_account_provider_is_active_facebook", "true");
            userData.putString("remote_account_provider_access_token_facebook", accessToken);
            userData.putString("remote_account_provider_access_token_expires_facebook",
                    Long.toString(expiresAt));

            userData.putString("remote_account_provider_user_email_address_facebook", email);
            userData.putString("remote_account_provider_user_id_facebook", id);
            userData.putString("remote_account_provider_user_link_facebook", profileLink);
            userData.putString("remote_account_provider_user_name_facebook", name);
            boolean added = activity.addOrUpdateAccount(
                    accountManager, userData, "facebook", email);
            // The message is chosen here, not in onPostExecute, so each outcome already carries
            // its own text.
            if (!added) {
                message = activity.getString(R.string.account_signin_failure_general, "Facebook");
            } else {
                String timing = "- Facebook account added to account manager. ("
                        + (System.currentTimeMillis() - activity.startTime) + " ms)";
                message = activity.getString(R.string.account_signin_success, "Facebook");
            }
        } catch (JSONException e) {
            Log.e("ZWOOSHI-LOG", "Could not get user data from Facebook.", e);
            message = activity.getString(R.string.account_signin_failure_general, "Facebook");
        } catch (IOException e) {
            Log.e("ZWOOSHI-LOG", "Could not get user data from Facebook.", e);
            message = activity.getString(R.string.account_signin_failure_general, "Facebook");
        }

        return message;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Returns the String built by addFacebookAccount, which onPostExecute casts back.
        return addFacebookAccount();
    }

    @Override
    protected final void onCancelled() {
        // Cancellation finishes the activity too, but shows no toast.
        activity.progressDialog.hide();
        activity.finish();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        String result1 = (String)result;
        activity.progressDialog.hide();
        // Every handled path in addFacebookAccount sets a message, so this check normally passes
        // and a toast is shown.
        if (!StringUtils.isEmpty(result1)) {
            Toast.makeText(activity.getApplicationContext(), result1, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }
}
