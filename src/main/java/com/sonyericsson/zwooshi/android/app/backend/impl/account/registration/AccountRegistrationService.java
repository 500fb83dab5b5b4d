/*
 * Registers the device's remote-provider logins with the app server in the background. It returns
 * early when the app account is missing or already handled. Otherwise it holds the busy counter
 * and makes up to three passes: each builds a server client and runs a RegistrationTask for every
 * provider that has an access token but no logged-in account. Afterwards it syncs if a provider is
 * authenticated, turns on automatic contacts sync, marks the account registered only if every
 * registration succeeded, and notifies widgets, the sync service and listeners. Analytics are
 * closed and dispatched and the busy counter released on every path.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import android.accounts.Account;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.BusyCounter;
import com.sonyericsson.zwooshi.android.app.backend.api.WidgetHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi;
import com.sonyericsson.zwooshi.android.app.backend.api.throttle.Throttler;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AuthorizationInterceptor;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.SessionProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.http.client.ZwooshiClientFactory;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncContext;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncRunner;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import java.util.Collection;
import java.util.Iterator;

public class AccountRegistrationService extends IntentService {

    /**
     * Created in onCreate, which the framework runs before any onHandleIntent.
     */
    private AccountHelper accountHelper;

    public AccountRegistrationService() {
        super("AccountRegistrationService");
        // If the process dies mid-intent, the intent is delivered again and handling restarts from
        // the top. The isUnhandled check then stops a finished registration from running a second
        // time.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String creatingMessage = (new StringBuilder(String.valueOf(getClass().getSimpleName())))
                .append(": Creating service...").toString();
        accountHelper = new AccountHelper(this);
        String createdMessage = (new StringBuilder(String.valueOf(getClass().getSimpleName())))
                .append(": Finished creating service.").toString();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A false result means the account is already marked registered, so nothing else in
            // this method runs.
            if (!accountHelper.isUnhandled()) {
                String skipMessage = (new StringBuilder(String.valueOf(getClass().getSimpleName())))
                        .append(": Received intent for account registration, but we already have a registered account. Will therefore skip registration here.").toString();
                return;
            }
        } catch (AccountNotFoundException e) {
            Log.w("ZWOOSHI-LOG", "No account available; we can't thus register with the server.");
            return;
        }

        String receivedMessage = (new StringBuilder(String.valueOf(getClass().getSimpleName())))
                .append(": Received intent. Will tell the server...").toString();

        Context context = getApplicationContext();
        ZwooshiApplication zwooshiApp = ZwooshiApplication.getInstance(context);
        AnalyticsApi analyticsApi = zwooshiApp.getAnalyticsTracker();
        String baseUrl = zwooshiApp.getSecureBaseUrl();
        String pathToEntryPoint = getString(R.string.server_entrypoint_path);
        ZwooshiClientFactory clientFactory = new ZwooshiClientFactory(context, null);
        int attempts = 0;
        // Set once an attempt reaches every provider and none of their registrations fails.
        boolean registered = false;

        BusyCounter busyCounter = zwooshiApp.getBusyCounter();
        try {
            busyCounter.acquire();

            long registrationStart = System.currentTimeMillis();
            // The post-increment tests 0, 1 and 2, giving three passes. Inside the loop attempts
            // is 1, 2 or 3, so retries are numbered 1 and 2.
            while (attempts++ < 3) {
                if (attempts > 1) {
                    String retryMessage = (new StringBuilder("- Retry ")).append(attempts - 1).toString();
                }
                // Only an exception leads to another pass. A pass that completes, even with failed
                // registrations, breaks out. For example, if building the client throws twice and
                // succeeds on the third pass, registered reflects that third pass; if all three
                // throw, registered stays false.
                try {
                    RemoteAccountClient client = new RemoteAccountClient(
                            clientFactory.createClient(baseUrl + pathToEntryPoint));
                    Collection<AccountProvider> providers = zwooshiApp.getAllAccountProviders();
                    Iterator<AccountProvider> iterator = providers.iterator();
                    boolean allRegistered = true;
                    while (iterator.hasNext()) {
                        AccountProvider accountProvider = iterator.next();
                        // Skips providers without an access token and those that already report a
                        // logged-in account; only the rest need a server registration.
                        if (!accountProvider.hasAccessToken(context) ||
                                accountProvider.hasLoggedInAccount(context)) {
                            continue;
                        }
                        RegistrationTask registrationTask =
                                new RegistrationTask(getBaseContext(), accountHelper, client,
                                        accountProvider, analyticsApi);
                        if (registrationTask.register()) {
                            String successMessage = (new StringBuilder(
                                    "- Successfully registered account on app server. ("))
                                    .append(
                                            System.currentTimeMillis() - registrationStart)
                                    .append(" ms)").toString();
                        } else {
                            allRegistered = false;
                        }
                    }
                    // With no provider needing registration, allRegistered stays true, so the
                    // account is still marked registered below.
                    registered = allRegistered;
                    break;
                } catch (LinkNotFoundException e) {
                    Log.e("ZWOOSHI-LOG",
                            "Error getting link for remote account handling.", e);
                } catch (Exception e) {
                    Log.e("ZWOOSHI-LOG", "Error creating remote account handler.", e);
                }

            }
            Throttler throttler = zwooshiApp.getUserStatus();

            try {
                Context applicationContext = context;
                ZwooshiApplication application =
                        ZwooshiApplication.getInstance(applicationContext);
                SessionProvider accountStateProvider =
                        application.getAccountManager();
                // This sync runs whether or not registration succeeded; it only needs some
                // provider to report a logged-in account.
                if (accountStateProvider.isAuthenticated()) {
                    ZwooshiClientFactory authorizedClientFactory =
                            new ZwooshiClientFactory(applicationContext,
                                    new AuthorizationInterceptor(accountStateProvider));
                    SyncContext syncContext = new SyncContext(applicationContext,
                            authorizedClientFactory, application.getPlatform().getAccountAuthority(),
                            throttler);
                    SyncResult syncResult = new SyncResult();
                    SyncRunner syncRunner = new SyncRunner(syncContext);
                    Account account = accountHelper.getAccount();
                    syncRunner.sync(applicationContext.getContentResolver(), syncResult,
                            account, applicationContext, true, false, "registration",
                            analyticsApi);
                } else {
                    Log.w("ZWOOSHI-LOG", "Could not find any stored access token.");
                }
            } catch (Exception ex) {
                Log.e("ZWOOSHI-LOG", "Error when syncing interactions.", ex);
            }

            try {
                try {
                    // Enabled for the app account on the contacts authority regardless of the
                    // registration outcome; a missing account is only logged.
                    ContentResolver.setSyncAutomatically(accountHelper.getAccount(),
                            ContactsContract.AUTHORITY, true);
                } catch (AccountNotFoundException e) {
                    Log.w("ZWOOSHI-LOG", "Set sync automatically not performed due to no accounts available. This should normally not happen.");
                }
            } catch (Exception ex) {
                Log.e("ZWOOSHI-LOG", "Error when turning on automatic sync.", ex);
            }

            try {
                // Left unmarked after a failure, so the next accounts change registers again.
                if (registered) {
                    accountHelper.markRegistered();
                }
            } catch (AccountNotFoundException e) {
                Log.e("ZWOOSHI-LOG",
                        "Could not find account when marking user as handled. This is very strange.");
            }

            // Reached after the three passes whatever their result, so widgets, the sync service
            // and listeners are told on every path that got past the early returns.
            WidgetHelper.notifyContactsChanged(context);
            zwooshiApp.startSyncService();
            zwooshiApp.broadcastUpdate();
        } finally {
            // Runs even if a step above throws, so the busy counter acquired before the passes is
            // always released.
            analyticsApi.endSession();
            analyticsApi.dispatch();
            busyCounter.release();
        }

        String doneMessage = (new StringBuilder(String.valueOf(getClass().getSimpleName())))
                .append(": Done handling incoming intent.").toString();
    }
}
