/*
 * Runs the background sync when Android calls onPerformSync. performSync checks connectivity and
 * holds the app busy counter, then pushes dirty raw contacts of this account type. Unless only
 * contacts were requested, it also runs the interaction sync, which first uploads changed user
 * settings and may broadcast an update hint. Both server paths take the static syncLock, register
 * an account first when no session is authenticated, and refresh widgets and services afterward.
 * Finally, widget counts are reported to analytics and the analytics session is ended and
 * dispatched.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import org.apache.commons.lang3.StringUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.appwidget.AppWidgetManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.BusyCounter;
import com.sonyericsson.zwooshi.android.app.backend.api.WidgetHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AuthorizationInterceptor;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.SessionProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.registration.RegistrationTask;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.registration.RemoteAccountClient;
import com.sonyericsson.zwooshi.android.app.backend.impl.http.client.ZwooshiClientFactory;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.FullContactSyncer;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetFourRows;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetOneRow;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetTwoRows;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The sync adapter, which is called by android to perform sync operations.
 */
public final class ZwooshiSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Platform account authority. Its authority string selects which raw contacts count as this
     * app's when searching for dirty ones, and it is handed to every interaction sync session.
     */
    private final AccountAuthority accountConfig;

    /**
     * Static, so all adapter instances in the process serialize registration, contact pushes and
     * interaction syncs against each other, not just calls on one instance.
     */
    private static final Object syncLock = new Object();

    /**
     * Constructs a thread safe sync adapter.
     * @param context the context in which the sync adapter executes.
     */
    public ZwooshiSyncAdapter(Context context) {
        // The true flag asks the framework to auto-initialize; the account authority is looked up
        // once here and reused for every sync.
        super(context, true);
        accountConfig = ZwooshiApplication.getInstance(context).getPlatform().getAccountAuthority();
    }

    /**
     * Refreshes the UI after a sync operation.
     * @param registeredAndSynced indicates that a registration (and sync for that matter)
     * has taken place during this session.
     * @param syncResults the sync result from this session.
     */
    private void refreshAfterSync(boolean registeredAndSynced, SyncPayload syncResults) {
        Context context = getContext();
        ZwooshiApplication app = ZwooshiApplication.getInstance(context);

        // Nothing happens when there was no registration and the sync produced no payload. A fresh
        // registration tells widgets that contacts changed, while an ordinary successful sync only
        // updates the contacts provider; in both cases the sync service is started and an update
        // is broadcast.
        if (registeredAndSynced || syncResults != null) {
            if (registeredAndSynced) {
                WidgetHelper.notifyContactsChanged(context);
            } else {
                WidgetHelper.updateContactsProvider(context);
            }
            app.startSyncService();
            app.broadcastUpdate();
        }
    }

    /**
     * Searches for dirty contacts of this account type.
     * These contacts need to be pushed to the server.
     * @param account the current account.
     * @param result the current sync result.
     * @return true if anything interesting was found, otherwise false.
     */
    private boolean syncDirtyContacts(Account account, SyncResult result, String cause,
            AnalyticsApi tracker) {
        ContentResolver resolver = getContext().getContentResolver();

        Uri uri = RawContacts.CONTENT_URI;
        String[] projection = new String[] {
                RawContacts.CONTACT_ID,
                RawContacts.SOURCE_ID,
                RawContacts._ID
        };
        // Matches raw contacts flagged dirty that belong to this app's account type; the flag is
        // passed as the string 1 because selection arguments are strings.
        String selection = RawContacts.DIRTY + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(1),
                accountConfig.getAuthority()
        };

        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

        // ContactLookupReader turns the rows into the collection to push. An empty collection
        // returns false before any registration or network work is done.
        Collection dirtyContacts = (Collection) CursorQuery.query(cursor,
                new ContactLookupReader(this, resolver));

        if (dirtyContacts.isEmpty()) {
            return false;
        }

        String message = "Syncing " + dirtyContacts.size() + " contacts.";
        // True only when the contact push returned a payload.
        return syncContactList(account, dirtyContacts, result, cause, tracker);
    }

    /**
     * Runs sync algorithm.
     * @param account the current account.
     * @param syncResult the synchronization result.
     * @param extraSync whether a forced sync was requested.
     * @return true if anything interesting happened during the sync operation.
     */
    private boolean syncInteractions(Account account, SyncResult syncResult, boolean extraSync,
            String cause, AnalyticsApi tracker) {
        // Stays null unless the interaction sync returns a payload; it then decides both the UI
        // refresh and which hard sync schedule is applied at the end.
        SyncPayload syncPayload = null;
        Context context = getContext();
        // All server work runs under the shared lock, so registration, contact pushes and
        // interaction syncs never overlap.
        synchronized (syncLock) {
            ZwooshiApplication app = ZwooshiApplication.getInstance(context);
            SessionProvider accountManager = app.getAccountManager();

            // Registration is tried before the authentication check, so an account registered here
            // can sync in the same run.
            boolean registered = ensureRegistered(getContext(), accountManager, tracker);

            // Without an authenticated session no server work is done, but the refresh and
            // rescheduling below still run.
            if (accountManager.isAuthenticated()) {
                // One client factory with the authorization interceptor serves both the settings
                // upload and the interaction sync.
                ZwooshiClientFactory clientFactory = new ZwooshiClientFactory(getContext(), new AuthorizationInterceptor(
                        accountManager), accountManager);
                // Check for user settings update
                try {
                    AccountManager am = AccountManager.get(getContext());
                    String settingsChanged = am.getUserData(account,
                            "com.sonyericsson.zwooshi.account.usersettingschanged");
                    // The account flag holds the string true when settings changed locally; any
                    // other value, including null, skips the upload.
                    if (Boolean.TRUE.toString().equals(settingsChanged)) {

                        // Some user settings have changed, sync to server
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        try {

                            String baseUrl = ZwooshiApplication.getInstance(getContext()).getSecureBaseUrl();
                            String epPath = ZwooshiApplication.getInstance(getContext()).getEntrypointPath();

                            UserSettingsSync us = new UserSettingsSync(clientFactory.createClient(baseUrl+epPath));
                            SettingsSyncer sync = new SettingsSyncer(us, PreferenceManager.getDefaultSharedPreferences(getContext()));
                            Set<String> changedKeys = new HashSet<String>();
                            // Every preference whose key starts with usersetting_ is collected as
                            // a key to upload; if none exist, no upload call is made.
                            Map<String, ?> map = prefs.getAll();
                            for (Map.Entry<String, ?> entry : map.entrySet()) {
                                if (entry.getKey().startsWith("usersetting_")) {
                                    changedKeys.add(entry.getKey());
                                }
                            }
                            if (changedKeys.size() > 0) {
                                sync.uploadChangedSettings(changedKeys);
                            }

                        } catch (LinkNotFoundException e) {
                            // User settings resource not found on server. This might be an
                            // "intermittent" error so no error is reported to user.
                            Log.w("ZWOOSHI-LOG", "Could not find user settings " +
                                    "link at server. This might be an intermittent issue.", e);
                        }

                        // The flag is reset even when the settings link was missing, so a missing
                        // link does not cause a retry on every sync. Any other exception jumps
                        // past this reset and leaves the flag set for the next sync.
                        am.setUserData(account, "com.sonyericsson.zwooshi.account.usersettingschanged",
                                Boolean.FALSE.toString());
                    }

                } catch (Exception e) {
                    // Settings failures are only logged, so they never block the interaction sync
                    // that follows.
                    Log.w("ZWOOSHI-LOG", "Error when syncing user settings with server.", e);
                }

                // End of user settings update

                try {
                    SyncContext session = new SyncContext(context, clientFactory, accountConfig,
                            app.getUserStatus());
                    // The forced-sync flag becomes the full call search, and interaction tracking
                    // is always on for this path.
                    syncPayload = new SyncRunner(session).sync(context.getContentResolver(), syncResult, account,
                            context, extraSync, true, cause, tracker);
                    if (syncPayload != null) {
                        // Labeled block: each check below that rules out the hint breaks out of
                        // it. Only the hint is skipped, and the analytics page view after the
                        // block still runs.
                        updateHint:
                        if (syncPayload.getUpdateHint() != null) {
                            AppUpdateInfo appUpdateInfo = syncPayload.getUpdateHint();

                            AccountProviderInfo apInfo = app.getPlatform().getActions();

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                            // If the version code stored at first install differs from the running
                            // one, the app has been upgraded, so no hint is shown. A missing
                            // package entry is only logged, and the remaining checks continue.
                            if (prefs.contains("initial_installed_version")) {
                                PackageManager pm = getContext().getPackageManager();
                                try {
                                    int versionCode = prefs.getInt("initial_installed_version", 0);
                                    if (pm.getPackageInfo(getContext().getPackageName(), 0).versionCode != versionCode) {
                                        // The app has been upgraded since it was first installed, don't hint
                                        break updateHint;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    Log.w("ZWOOSHI-LOG", "Could not write initial installed version information " +
                                            "to shared preferences.", e);
                                }
                            }

                            // Check if we should hint user to update app
                            int updateHintCounter = prefs.getInt("update_hint_shown_counter", 0);
                            // The hint is shown at most twice in total and at least four days
                            // (345600000 ms) apart. With no stored time the last-shown time is 0,
                            // so the first hint is not held back by the interval.
                            if (updateHintCounter < 2) {

                                // This is the time the "ping" was last shown to the user
                                long lastShownTime = prefs.getLong("update_hint_last_shown", 0);
                                long now = System.currentTimeMillis();

                                if (now - lastShownTime >= (1000L * 60L * 60L * 24L * 4L)/*4 days*/) {

                                    String urlToCheckForMarket = appUpdateInfo.getUrl();
                                    // When StringUtils.isEmpty accepts the server URL, the app's own market
                                    // details URL is used instead.
                                    if (StringUtils.isEmpty(urlToCheckForMarket)) {
                                        urlToCheckForMarket = "market://details?id=" + getContext().getPackageName();
                                    }
                                    if (StringUtils.startsWith(urlToCheckForMarket, "market://")) {
                                        // Check if market is available, if not, don't hint
                                        PackageManager pm = getContext().getPackageManager();
                                        try {
                                            if (pm.getPackageInfo("com.android.vending", 0) == null) {
                                                break updateHint;
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            break updateHint;
                                        }
                                    }

                                    // The broadcast action comes from the platform's account
                                    // provider info and carries the URL to open. Storing the new
                                    // counter and time afterward is what enforces the limits on
                                    // later syncs.
                                    Intent updateHint = new Intent(apInfo.invalidClientAction());
                                    updateHint.putExtra("com.sonyericsson.zwooshi.client_uri", urlToCheckForMarket);

                                    // Broadcast Zwooshi update hint

                                    getContext().sendBroadcast(updateHint);

                                    // Store update hint information to shared preferences
                                    prefs.edit().putInt("update_hint_shown_counter", updateHintCounter + 1)
                                            .putLong("update_hint_last_shown", System.currentTimeMillis())
                                            .commit();
                                }
                            }
                        }

                        // Syncs started with cause interval are tracked as inactive and all others
                        // as active; this runs only when a payload came back.
                        String analyticsAction = "interval".equals(cause)
                                ? "/sync/inactive" : "/sync/active";
                        tracker.trackPageView(analyticsAction);
                    }

                } catch (Exception e) {
                    Log.e("ZWOOSHI-LOG", "Error when syncing interactions.", e);
                    // Any exception in this block is reported to the framework as a database
                    // error.
                    syncResult.databaseError = true;
                }
            } else {
                Log.w("ZWOOSHI-LOG", "Could not get any access token.");
            }

            // The refresh runs inside the lock and even after failures, so a successful
            // registration still updates widgets.
            refreshAfterSync(registered, syncPayload);
        }

        // A payload with a positive offset schedules the next hard sync from that value, and a
        // zero or negative offset leaves the schedule alone. With no payload, Booter's
        // account-based schedule is used and false is returned.
        if (syncPayload != null) {
            int hardSyncInterval = syncPayload.getHardSyncMinutes();
            if (hardSyncInterval > 0) {
                Booter.scheduleHardSync(context, hardSyncInterval, true);
            }
            return true;
        } else {
            // Something went wrong, need the default resuscitation action
            Booter.scheduleHardSyncFromAccount(context);
            return false;
        }
    }

    private boolean performSync(Account account, Bundle extras, SyncResult syncResult) {

        boolean somethingHappened = false;

        // With no active network, or one that is neither connected nor connecting, nothing runs
        // and analytics are not touched; the method then returns false.
        ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnectedOrConnecting()) {

            ZwooshiApplication app = ZwooshiApplication.getInstance(getContext());
            AnalyticsApi tracker = app.getAnalyticsTracker();

            long startTime = System.currentTimeMillis();
            String operation = "";
            String cause = "";
            // The busy counter is held for the whole sync body and is released in finally, even
            // when a step throws.
            BusyCounter loadCounter = app.getBusyCounter();
            try {
                loadCounter.acquire();
                // Some extra debug, if an operation is requested
                boolean forceSync = false;
                // Extras may be null. Then operation and cause stay empty strings, forceSync stays
                // false and the full sync runs; a missing operation key also leads to the full
                // sync.
                if (extras != null) {
                    String message = "Sync requested with extras:\n" + extras.toString();
                    forceSync = extras.getBoolean("com.sonyericsson.zwooshi.sync.force", false);
                    operation = extras.getString("com.sonyericsson.zwooshi.sync.operation");
                    cause = extras.getString("com.sonyericsson.zwooshi.sync.cause");
                }

                // A contacts operation pushes only dirty contacts, and anything else pushes them
                // and then syncs interactions. The |= keeps the result true once any step has
                // reported work.
                if ("contacts".equals(operation)) {
                    somethingHappened |= syncDirtyContacts(account, syncResult, cause, tracker);
                } else {
                    somethingHappened |= syncDirtyContacts(account, syncResult, cause, tracker);
                    somethingHappened |= syncInteractions(account, syncResult, forceSync, cause, tracker);
                }
                long duration = System.currentTimeMillis() - startTime;
                String message = "- Sync completed. (" + duration + " ms)";

            } finally {
                loadCounter.release();
            }

            // Widget counts per size are reported only after a run that did something, and only
            // for sizes with at least one placed widget.
            if (somethingHappened) {
                // Some contacts have been updated, update widgets
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(getContext());
                int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getContext(),
                        ContactsWidgetOneRow.class.getName()));
                if (widgetIds.length > 0) {
                    tracker.trackEvent("WIDGETS", "4x1", "", widgetIds.length);
                }
                widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getContext(),
                        ContactsWidgetTwoRows.class.getName()));
                if (widgetIds.length > 0) {
                    tracker.trackEvent("WIDGETS", "4x2", "", widgetIds.length);
                }
                widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getContext(),
                        ContactsWidgetFourRows.class.getName()));
                if (widgetIds.length > 0) {
                    tracker.trackEvent("WIDGETS", "4x4", "", widgetIds.length);
                }
            }

            // The analytics session is closed and dispatched after every connected run, whether or
            // not anything happened.
            tracker.endSession();
            tracker.dispatch();
        }

        return somethingHappened;
    }

    /**
     * Sync a batch of contacts.
     * @param account which account to sync.
     * @param dirtyContacts a list of contacts to sync.
     * @param syncResult the sync result.
     * @return true if anything interesting happened, otherwise false.
     */
    private boolean syncContactList(Account account, Collection dirtyContacts,
                final SyncResult syncResult, String cause, AnalyticsApi analytics) {
        Context context = getContext();
        // Same lock as the interaction sync, so contact pushes and interaction syncs never run at
        // once.
        synchronized (syncLock) {
            SessionProvider accountManager = ZwooshiApplication.getInstance(context).getAccountManager();
            // Registration is done first if needed, so the push can use a session created in this
            // same call.
            boolean registered = ensureRegistered(getContext(), accountManager, analytics);

            SyncPayload syncResults = null;
            if (accountManager.isAuthenticated()) {
                ZwooshiClientFactory authorizedClientCreator = new ZwooshiClientFactory(getContext(), new AuthorizationInterceptor(
                        accountManager), accountManager);
                try {
                    // A null result is reported as a database error, and so is any exception; the
                    // page view is tracked in finally in every case.
                    syncResults = new FullContactSyncer(authorizedClientCreator, dirtyContacts)
                        .performFullSync(syncResult, account, context, cause);
                    if (syncResults == null) {
                        syncResult.databaseError = true;
                    }
                } catch (Exception e) {
                    Log.e("ZWOOSHI-LOG", "Error when syncing contacts.", e);
                    syncResult.databaseError = true;
                } finally {
                    analytics.trackPageView("/sync/contacts");
                }
            } else {
                Log.w("ZWOOSHI-LOG", "Could not get any access token.");
            }

            // The refresh runs even without a payload, so a registration alone still updates
            // widgets; the return value is true only when the push produced a payload.
            refreshAfterSync(registered, syncResults);
            return syncResults != null;
        }
    }

    private static boolean ensureRegistered(Context context, SessionProvider accountManager,
            AnalyticsApi tracker) {
        // True only when this call registered an account; an already authenticated session returns
        // false without any network work.
        boolean registered = false;

        if (!accountManager.isAuthenticated()) {

            // Go over all account providers
            // And try to register with any of them
            // If one is reported "auth invalid", move on to the next
            ZwooshiClientFactory clientFactory = new ZwooshiClientFactory(context, null);
            // Providers are tried in the order returned. Only those that support accounts and have
            // no logged-in account are considered, and the clients built here carry no
            // authorization interceptor.
            Collection<AccountProvider> accountProviders = (Collection<AccountProvider>) ZwooshiApplication.getInstance(context).getAllAccountProviders();
            for (AccountProvider accountProvider : accountProviders) {
                if (accountProvider.hasAccessToken(context) &&
                        !accountProvider.hasLoggedInAccount(context)) {

                    // When isAccessTokenValid returns true, registration is attempted; otherwise
                    // the token is treated as invalid and that provider is logged out.
                    boolean tokenValid = accountProvider.isAccessTokenValid(context);
                    if (tokenValid) {

                        String baseUrl = ZwooshiApplication.getInstance(context).getSecureBaseUrl();
                        String epPath = ZwooshiApplication.getInstance(context).getEntrypointPath();

                        // Try to register with retries

                        int counter = 0;
                        // Up to three attempts per provider. counter is incremented in the loop
                        // test, so it reads 1, 2 and 3 inside the body, and a missing registration
                        // link just moves on to the next attempt.
                        while (!registered && counter++ < 3) {
                            if (counter > 1) {
                                String message = "- Retry " + (counter - 1);
                            }
                            try {
                                registered = new RegistrationTask(context,
                                        new AccountHelper(context),
                                        new RemoteAccountClient(clientFactory.createClient(baseUrl+epPath)),
                                        accountProvider, tracker)
                                    .register();
                            } catch (LinkNotFoundException e) {
                                Log.w("ZWOOSHI-LOG", "Could not find account registration link when " +
                                        "registering account while syncing.", e);
                            }
                        }

                        // Escape if we managed to register
                        if (registered) {
                            // The first provider that registers ends the search, and later
                            // providers are not tried.
                            break;
                        }
                    } else {
                        Log.w("ZWOOSHI-LOG", "Access token is invalid.");
                        accountProvider.logout(context);
                    }
                }
            }
        }

        return registered;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        // The boolean from performSync is dropped, so the framework sees the outcome only through
        // syncResult.
        performSync(account, extras, syncResult);
    }

}
