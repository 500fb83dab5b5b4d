/*
 * Registers the device's account with the server and then applies what the server returns.
 * registerAccount gathers the key, access token, its expiry and login state from the
 * AccountProvider, and encrypts the access token. It builds app and device descriptions and posts
 * everything through RemoteAccountClient. When a token comes back it logs in, stores sync dates,
 * user settings, the access token and principal id, replaces raw contacts with the returned ones
 * and refreshes storage. A BusyCounter is held for the whole attempt, and an analytics page view
 * is recorded whatever the outcome.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import org.apache.commons.lang3.StringUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.BusyCounter;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccountCredentials;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AppInfo;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.DeviceDetails;
import com.sonyericsson.zwooshi.android.app.backend.impl.preferences.UserSettingsInjector;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.RegistrationResult;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncRunner;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactsSync;
import com.sonyericsson.zwooshi.crypto.impl.ProvidedValue;

import java.util.Date;
import java.util.Locale;
import org.apache.commons.codec.binary.Base64;

/**
 * A task that registers an account on the Zwooshi server.
 */
public final class RegistrationTask implements Runnable {

    /**
     * Posts the assembled credentials, app and device details; the RegistrationResult it returns
     * drives every later step of registration.
     */
    private final RemoteAccountClient client;

    /**
     * Supplies the Account that receives user data and contacts, and the config handed to
     * ContactsSync.
     */
    private final AccountHelper accountHelper;
    /**
     * Source of the key, access token, its expiry and login state, and target of the login
     * call; register always passes this field to registerAccount.
     */
    private final AccountProvider accountProvider;

    private final Context context;
    /**
     * Only used to record the /account/create page view after each attempt.
     */
    private final AnalyticsApi tracker;

    /**
     * Constructor.
     *
     * @param context Android application context.
     * @param accountHelper Access to account information.
     * @param client A client that handles communication with the server.
     */
    public RegistrationTask(final Context context,
            final AccountHelper accountHelper,
            final RemoteAccountClient client,
            final AccountProvider accountProvider,
            final AnalyticsApi tracker) {

        this.context = context;
        this.accountHelper = accountHelper;
        this.client = client;
        this.accountProvider = accountProvider;
        this.tracker = tracker;
    }

    /**
     * Runs one registration attempt and returns the server's RegistrationResult. It returns null
     * when an input is missing, encryption fails its check, the server gives no result or any
     * exception escapes. A result whose source token is null is returned as is, and register
     * counts it as a failure. The parameter shadows the field of the same name.
     */
    private RegistrationResult registerAccount(final AccountProvider accountProvider) {

        final String startMessage = this.getClass().getSimpleName()
                + ": " + "Telling the server...";
        RegistrationResult result = null;
        // The counter is acquired inside the try so that the finally block releases it on every
        // path, including the early returns.
        final BusyCounter busyCounter =
                ZwooshiApplication.getInstance(this.context)
                        .getBusyCounter();
        try {
            busyCounter.acquire();

            // Create remote account:
            Account account = this.accountHelper.getAccount();
            // AccountManager is needed later to write the sync timestamps as account user data.
            AccountManager accountMgr = AccountManager.get(this.context);

            final String sendMessage = this.getClass().getSimpleName()
                    + ": " + "Sending remote account...";

            final String principalName =
                    accountProvider.getAccessToken(this.context);
            // The value returned by getAccessTokenExpiry is used as the expiry date, in
            // milliseconds since the epoch.
            final Long expiryDateLong =
                    accountProvider.getAccessTokenExpiry(this.context);
            // Both inputs must be present: a null expiry value, or an access token that fails the
            // helper check, ends the attempt with null before anything is sent.
            if (expiryDateLong == null || StringUtils.isBlank(principalName)) {
                Log.w("ZWOOSHI-LOG", accountProvider.getKey()
                        + " token or expiry date empty, "
                        + "aborting account registration.");
                Log.e("ZWOOSHI-LOG", "Failed to get access token from server.");
                return null;
            }
            // The current login state is forwarded to the server as the verified flag of
            // AccountCredentials.
            boolean hasLoggedInAccount = accountProvider.hasLoggedInAccount(this.context);
            // The access token is only sent in encrypted form; encryptToken returns null on any
            // error, and the check below then stops registration.
            final String encryptedPrincipalName = encryptToken(principalName);
            if (StringUtils.isEmpty(encryptedPrincipalName)) {
                Log.e("ZWOOSHI-LOG", "Failed to get access token from server.");
                return null;
            }
            // For example, a value of 1000 becomes a Date one second after the epoch;
            // AccountCredentials clones it.
            final Date expiryDate = new Date(expiryDateLong);
            AccountCredentials accountCredentials =
                    new AccountCredentials(accountProvider.getKey(),
                            encryptedPrincipalName, expiryDate, hasLoggedInAccount);
            // The version falls back to unknown when this package cannot be looked up.
            AppInfo client = createClientInfo();
            String deviceId =
                    ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
            // When the telephony device ID fails the helper check, an ID is built by joining
            // manufacturer, model and device; for example X, Y and Z give XYZ.
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = Build.MANUFACTURER + Build.MODEL + Build.DEVICE;
            }
            // The country comes from the SIM and the language from the default locale, so both
            // reflect the device at the time of registration.
            DeviceDetails device = new DeviceDetails(
                    deviceId,
                    Build.MODEL,
                    Build.MANUFACTURER,
                    ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getSimCountryIso(),
                    Locale.getDefault().getLanguage());
            result =
                    this.client.postAccount(accountCredentials, client, device);

            // A null result means serialization failed, no response arrived or parsing returned
            // null.
            if (result == null) {
                Log.e("ZWOOSHI-LOG", "Failed to get access token from server.");
                return null;
            }
            final AccessToken token = result.getSource();
            // Without a token the result is still returned, but nothing is logged in or stored
            // locally, and register reports false.
            if (token == null) {
                Log.e("ZWOOSHI-LOG", "Failed to get access token from server.");
                return result;
            }
            final String tokenMessage =
                    "Got access token for principal with id "
                            + token.getPrincipalId();
            // Save token in settings:
            accountProvider.login(this.context, account, token);

            // Save sync timestamps and user settings.
            accountMgr.setUserData(account, "last_synced_call_date", result
                    .getLastSync() != null ? Long.toString(result.getLastSync()
                    .getTime()) : null);
            // Both dates are stored as millisecond strings, or as null when the server sent none;
            // for example, a Date at 1000 ms becomes "1000". The call date comes from getLastSync
            // and the SMS date from getLastModified.
            accountMgr.setUserData(account, "last_synced_sms_date", result
                    .getLastModified() != null ? Long.toString(result
                    .getLastModified().getTime()) : null);
            // Server-supplied values are written into the default shared preferences, with the
            // application's preference change listener passed to applySettings.
            new UserSettingsInjector(
                    PreferenceManager
                            .getDefaultSharedPreferences(this.context))
                    .applySettings(
                            ZwooshiApplication.getInstance(this.context)
                                    .getPreferenceChangeListener(),
                            result.getValues());
            // Record sync date:
            accountMgr.setUserData(account,
                    "com.sonyericsson.zwooshi.account.lastsyncedusersettingsdate",
                    Long.toString(System.currentTimeMillis()));
            // Store the access token and principal id in the preferences:
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(this.context);
            // commit writes synchronously, so the token and principal id are on disk before
            // contact injection starts.
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putString("access_token", token.getAccessToken());
            // The principal id is stored as its decimal string, for example 42 becomes "42".
            prefEdit.putString("principal_id", Long.toString(token
                    .getPrincipalId()));
            prefEdit.commit();

            // Inject contacts:
            try {
                // Contact injection has its own try, so any failure here is only logged, and the
                // registration still returns its result and refreshes storage.
                ContactsSync sync =
                        new ContactsSync(
                                this.context,
                                this.accountHelper.getConfig(),
                                busyCounter,
                                ZwooshiApplication.getInstance(this.context).getPlatform()
                                        .getUris());
                // Raw contacts are deleted before the payload is checked, so a missing or empty
                // contact list still leaves them deleted.
                sync.deleteAllRawContacts();
                // Contacts are injected only when the payload and its contact list are both
                // present and non-empty.
                if (result.getPayload() != null
                        && result.getPayload().getContacts() != null
                        && !result.getPayload().getContacts().isEmpty()) {
                    final String contactsMessage =
                            "- Got a list of "
                                    + result.getPayload().getContacts().size()
                                    + " existing contacts when registering account. "
                                    + "Injecting them into the device.";
                    // SyncRunner picks the aggregation mode from the payload, and the update is
                    // tagged "registration".
                    sync.updateContacts(
                            account,
                            result.getPayload().getContacts(),
                            SyncRunner.selectAggregation(this.context,
                                    result.getPayload()), "registration");
                }
                final String doneMessage = this.getClass().getSimpleName() + ": "
                        + "Done sending remote account.";

            } catch (final Exception e) {
                Log.w("ZWOOSHI-LOG",
                        "Error when injecting new contacts after registration.",
                        e);
            }
            // Storage is refreshed whenever a token was obtained, whether or not contact injection
            // succeeded.
            ZwooshiApplication.getInstance(this.context)
                    .getStorage().onStatusChanged();
        } catch (final AccountNotFoundException e) {
            Log.w("ZWOOSHI-LOG",
                    "Could not find any account. "
                            + "This can happen if the user has removed a zwooshi account "
                            + "while this registration was queued.");
            return null;
        } catch (final Exception e) {
            // Any other failure is logged and turned into null, so the exception never reaches
            // callers.
            Log.e("ZWOOSHI-LOG",
                    "Error when trying to register account.",
                    e);
            return null;
        } finally {
            // This runs on every exit, so the counter is released and the page view is tracked for
            // both success and failure.
            busyCounter.release();
            this.tracker.trackPageView("/account/create");
        }
        return result;
    }


    /**
     * Appends the literal suffix "token" to the input and wraps it in a ProvidedValue with a new
     * CipherKeyStore. Its bytes go through the two helper calls, the second given charset UTF-8.
     * Any exception is logged and null is returned.
     */
    private static String encryptToken(final String gaiaToken) {
        String encryptedToken = null;
        try {
            CipherKeyStore keyStore = new CipherKeyStore();
            ProvidedValue value = new ProvidedValue(gaiaToken + "token", keyStore);
            byte[] bytesValue = value.toBytes();
            byte[] base64Bytes = Base64.encodeBase64(bytesValue);
            encryptedToken = org.apache.commons.codec.binary.StringUtils.newString(base64Bytes, "UTF-8");
        } catch (Exception e) {
            Log.w("ZWOOSHI-LOG",
                    "Problem when trying to encrypt.",
                    e);
        }
        return encryptedToken;
    }

    /**
     * Reads this package's versionName from the PackageManager. When the package is not found the
     * version becomes unknown; the model is Build.MODEL either way.
     */
    private AppInfo createClientInfo() {
        String version;
        PackageInfo packageInfo;
        AppInfo result;
        PackageManager pm = this.context.getPackageManager();
        try {
            packageInfo =
                    pm.getPackageInfo(this.context.getPackageName(), 0);
            version = packageInfo.versionName;
            result = new AppInfo(version, Build.MODEL);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("ZWOOSHI-LOG",
                    "Error when getting package information.", e);
            result = new AppInfo("unknown", Build.MODEL);
        }
        return result;
    }

    /**
     * Performs a registration of the account to the server.
     *
     * @return True if successful, false on failure.
     */
    public boolean register() {
        boolean result = false;
        final RegistrationResult record = registerAccount(this.accountProvider);
        // Success needs both a non-null result and a token; a result returned without a token
        // counts as a failure.
        if (record != null && record.getSource() != null) {
            result = true;
        }
        return result;
    }

    @Override
    public void run() {
        // The boolean outcome is dropped, so callers of run only get the side effects.
        register();
    }
}
