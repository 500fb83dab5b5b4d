/*
 * Runs the Facebook sign-in screen. onCreate builds the SDK object and a progress dialog, then
 * starts authorization with authListener. The listener calls onLoginSuccess, which starts
 * FacebookLoginTask; that task reads the profile through fetchUserData and registers the account.
 * The in-progress flag, the forced-dialog flag and the start time are saved in onSaveInstanceState
 * and read back in onCreate, so a recreated activity resumes authorization instead of starting
 * over.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieSyncManager;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.LoginActivityBase;
import com.sonyericsson.zwooshi.support.ThemeUtils;
import com.sonyericsson.zwooshi.support.ThemedProgressDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import com.facebook.android.Facebook;

public class LoginFacebookActivity extends LoginActivityBase {

    /**
     * The same permission list goes into every authorization call: the first attempt, the resumed
     * one and the forced retry in FacebookAuthListener.
     */
    static final String[] permissions = new String[] {"offline_access", "email"};
    /**
     * Created in onCreate from the facebook_app_id string. FacebookAuthListener uses this
     * package-visible field directly, and fetchUserData uses it for FacebookLoginTask.
     */
    Facebook facebook;

    /**
     * True if forced dialog authentication has been run. Used to prevent the dialog from running
     * more than once.
     */
    boolean forcedAuthDialog = false;

    /**
     * True if activity is currently active, false otherwise.
     */
    boolean active;

    /**
     * The time stamp for when the Facebook login process started. Used for logging purposes.
     */
    long startTime;

    /**
     * The authentication listener for the Facebook login process.
     */
    final Facebook.DialogListener authListener = new FacebookAuthListener(this);

    /**
     * The progress dialog used on login and get data from facebook.
     */
    ProgressDialog progressDialog;

    /**
     * Called from FacebookLoginTask.doInBackground, so it runs off the main thread. It hands the
     * token to b on the shared SDK object, parses what a("me") returns, and rethrows a parse
     * failure as IOException so the task treats it like a network failure.
     */
    protected final JSONObject fetchUserData(final String token) throws IOException {
        // Retrieve the user's data using the Facebook SDK.
        String data = null;
        JSONObject json = null;
        facebook.setAccessToken(token);
        data = facebook.request("me");
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            Log.e("ZWOOSHI-LOG", "Error when parsing FaceBook json data..", e);
            throw new IOException(e.getMessage());
        }
        return json;
    }

    public final void onLoginSuccess(final String token, final long expires) {
        // Resets the text to the loading message before the first show, because the dialog only
        // becomes visible from this point.
        progressDialog.setMessage(getString(R.string.account_signin_progress_loading));
        progressDialog.show();

        NotificationManager notificationManager =
            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(128);
        }

        // The task finishes this activity when it completes, so nothing after this call closes the
        // screen.
        new FacebookLoginTask(this, token, expires).execute();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result, whatever its request code, goes straight to the SDK object; the activity
        // handles none itself.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        facebook = new Facebook(getString(R.string.facebook_app_id));

        progressDialog = new ThemedProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.account_signin_progress_loading));
        progressDialog.setOnDismissListener(new ActivityFinishListener(this));

        // If time_start is missing from a restored bundle, the current time is used as the start
        // time.
        if (savedInstanceState != null) {
            forcedAuthDialog = savedInstanceState.getBoolean("forced_dialog_auth", false);
            startTime = savedInstanceState.getLong("time_start", System.currentTimeMillis());
        }

        // onSaveInstanceState always writes in_progress as true, so any recreation after a save
        // takes this resume branch through facebook.resumeAuthorize.
        if (savedInstanceState != null && savedInstanceState.getBoolean("in_progress", false)) {
            // The activity was recreated while an authorization was in progress,
            // so authorization is resumed here.
            facebook.resumeAuthorize(this, permissions, authListener);
        } else {
            String[] perms = permissions;
            // Only a fresh start resets startTime, so the elapsed time logged by FacebookLoginTask
            // covers the whole sign-in across recreations.
            startTime = System.currentTimeMillis();
            CookieSyncManager.createInstance(this);
            facebook.authorize(this, perms, authListener);
        }
        ThemeUtils.applyRtlToWindow(getWindow());
    }

    @Override
    protected void onPause() {
        progressDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Written as true whether or not an authorization is actually pending.
        outState.putBoolean("in_progress", true);
        outState.putBoolean("forced_dialog_auth", forcedAuthDialog);
        outState.putLong("time_start", startTime);
        super.onSaveInstanceState(outState);
    }

    @Override protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override protected void onStop() {
        super.onStop();
        // While stopped, the listener will not start the retry dialog; it reports the error and
        // finishes instead.
        active = false;
    }
}
