/*
 * Runs the server data purge in the background on behalf of a PurgeActivity. onPreExecute shows a
 * cancelable progress dialog on the owner activity. doInBackground reads the stored access token
 * and principal id from the default shared preferences, removes both, and makes up to three
 * attempts to delete the account resource found through the server entry point. When a delete
 * returns a response, it also removes the local Android account and shows a success toast.
 * Completion and cancellation both end in finishIfDone, which dismisses the dialog and finishes
 * the activity only while it is still active.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi;
import com.sonyericsson.zwooshi.android.app.backend.api.util.Toaster;
import com.sonyericsson.zwooshi.android.app.backend.impl.http.client.ZwooshiClientFactory;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;
import com.sonyericsson.zwooshi.android.hateoasclient.http.HttpLinkClient;
import com.sonyericsson.zwooshi.support.ThemedProgressDialog;

/**
 * The asynchronous task that purges server data.
 */
final class PurgeTask extends AsyncTask {

    /**
     * Set in the constructor and used only to build and show the progress dialog.
     */
    private PurgeActivity ownerActivity;

    private ProgressDialog progressDialog;

    /**
     * Set in the constructor (so a cancel before the background work starts finds it) and again
     * from the first execute argument when that work starts; used by finishIfDone.
     */
    private PurgeActivity activity;

    PurgeTask(final PurgeActivity activity) {
        this.ownerActivity = activity;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object[] parameters) {
        return purgeServerData((PurgeActivity[]) parameters);
    }

    @Override
    protected void onPostExecute(final Object result) {
        finishIfDone();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ThemedProgressDialog(ownerActivity);
        progressDialog.setMessage(ownerActivity.getString(R.string.purge_server_data_info));
        progressDialog.show();
        // Cancelling the dialog only requests cancellation; the loop notices it through
        // isCancelled at the start of its next attempt.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new PurgeCancelListener(this));
    }

    @Override
    protected void onCancelled() {
        finishIfDone();
    }

    private void finishIfDone() {
        // When the activity is paused or destroyed nothing happens here, since PurgeActivity
        // already calls finish in its own onPause.
        if (activity.isActive()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            activity.finish();
        }
    }

    private Void purgeServerData(final PurgeActivity... activities) {
        // Only the first argument is used, so execute must be given at least one PurgeActivity.
        activity = activities[0];
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String accessToken = pref.getString("access_token", null);
        String principalId = pref.getString("principal_id", null);
        // The stored id is converted with -1 given as the second argument; any result of -1 or
        // lower stops the purge below.
        long accountId = NumberUtils.toLong(principalId, -1L);

        // On this early return the stored token and id stay in preferences and none of the
        // analytics calls below run.
        if ((StringUtils.isBlank(accessToken)) || (accountId <= -1L)) {
            return null;
        }

        // The credentials are removed and committed before any network call, so they are gone even
        // if every delete attempt fails; the session below uses the values already read.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.remove("access_token");
        editor.remove("principal_id");
        editor.commit();

        SessionProvider sessionProvider = new StoredSession(this, accountId, accessToken);

        ZwooshiApplication application = ZwooshiApplication.getInstance(activity);
        String baseUrl = application.getSecureBaseUrl();
        String serverPath = activity.getString(R.string.server_entrypoint_path);
        ZwooshiClientFactory clientFactory = new ZwooshiClientFactory(activity,
                new AuthorizationInterceptor(sessionProvider), sessionProvider);
        AnalyticsApi analyticsApi = application.getAnalyticsTracker();
        try {
            HttpLinkClient client = clientFactory.createClient(baseUrl + serverPath);
            // Example: if the first delete returns null and the second throws, the third attempt
            // still runs; after three attempts without a non-null response the loop ends with no
            // success toast.
            for (int i = 0; i < 3; i++) {
                try {
                    if (isCancelled()) {
                        return null;
                    }
                    // A null response counts as a failed attempt and moves on to the next
                    // iteration.
                    if (client.delete(client.findLink("urn:zwooshi:account")) == null) {
                        continue;
                    }
                    try {
                        AccountHelper accountHelper = new AccountHelper(activity);
                        // The local account is removed only after the server delete succeeded;
                        // removeAccount gets no callback, so its outcome is not waited for.
                        if (accountHelper.hasAccount()) {
                            Account account = accountHelper.getAccount();
                            AccountManager.get(activity).removeAccount(account, null, null);
                        }
                    } catch (AccountNotFoundException e) {
                        // no account to remove
                    }
                    String message = activity.getString(R.string.purge_server_data_success);
                    Toaster.show(activity, message, Toast.LENGTH_LONG);
                    return null;
                } catch (LinkNotFoundException e) {
                    Log.e("ZWOOSHI-LOG", "Could not find resource for purging server data.");
                } catch (Exception e) {
                    Log.e("ZWOOSHI-LOG", "Exception removing server data", e);
                }
            }
        } finally {
            // Runs on every exit from the try, including success, cancellation and exhausted
            // attempts, but not on the early return above it.
            analyticsApi.trackPageView("/account/delete");
            analyticsApi.endSession();
            analyticsApi.dispatch();
        }
        return null;
    }
}
