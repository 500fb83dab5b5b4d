/*
 * Runs one-time startup work off the main thread and is launched at the end of
 * ZwooshiApplication.onCreate. When an account exists but the stored access token and principal id
 * look absent, it first copies them from the current session into default preferences. It then
 * compares the stored last_version with the package's version code. On any difference, it records
 * the new code and, if an account exists, forces a sync.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncInitiatorService;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * AsyncTask that executes on the application startup.
 * This task handles migration by checking last application version and
 * initiating a sync. Account (Session) is migrated if missing.
 */
final class StartupTask extends AsyncTask {

    private ZwooshiApplication application;

    /**
     * Constructor
     * @param application The application instance
     */
    StartupTask(ZwooshiApplication application) {
        this.application = application;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        AccountHelper helper = new AccountHelper(application, application.getPlatform().getAccountAuthority());
        // Make sure an old installation still has the access_token and principal_id in shared settings.
        if (helper.hasAccount()) {
            String accessToken = prefs.getString("access_token", null);
            long principalId = NumberUtils.toLong(prefs.getString("principal_id", null), -1L);
            // The session is copied only when the token check passes and principalId is below
            // zero; -1 is the default passed for a missing entry.
            if (StringUtils.isBlank(accessToken) && principalId < 0) {
                // onCreate sets the account manager before this task starts, so it is not null
                // here. A null session skips the copy.
                AccessToken token = application.getAccountManager().getSession();
                if (token != null) {
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).edit();
                    editor.putString("access_token", token.getAccessToken());
                    // Stored as a decimal string, the form read back above.
                    editor.putString("principal_id", Long.toString(token.getPrincipalId()));
                    editor.commit();
                }
            }
        }
        final String key = "last_version";
        int lastCheckedVersion = 0;
        try {
            // A stored value of another type makes getInt throw. The version then stays 0, and a
            // sync is forced below.
            lastCheckedVersion = prefs.getInt(key, 0);
        } catch (Exception e) {
            Log.w("ZWOOSHI-LOG", "Error when getting last version.");
        }
        // Force a sync when the app has been upgraded.
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            int appVersion = packageInfo.versionCode;

            // check if the package was upgraded
            if (appVersion != lastCheckedVersion) {
                //make sure we don't do this again at next run
                if (!(prefs.edit().putInt(key, appVersion).commit())) {
                    // A failed write is only logged. The sync still starts, and the next start
                    // repeats the check.
                    Log.w("ZWOOSHI-LOG", "Could not write new version to shared preferences.");
                }

                // Example: last_version is 0 on a fresh install and versionCode is 12, so 12 is
                // stored and, with an account, SyncInitiatorService starts with the force extra
                // set to true. A later start with 12 already stored does nothing.
                if (helper.hasAccount()) {
                    Intent intent = new Intent(application, SyncInitiatorService.class);
                    intent.putExtra("com.sonyericsson.zwooshi.sync.force", true);
                    application.startService(intent);
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w("ZWOOSHI-LOG", "Could not find our own package.", ex);
        }
        return null;
    }
}
