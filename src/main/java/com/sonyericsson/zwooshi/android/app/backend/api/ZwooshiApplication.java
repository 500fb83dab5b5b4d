/*
 * Serves as the process-wide application object that wires the backend together. Subclasses supply
 * the platform, provider lookup, traffic source and feature availability through abstract
 * factories that run from field initializers during construction, and they supply the account
 * providers through createAccountProviders. The account providers, contacts sync cache, contacts
 * selector and backend service are each kept in a holder and read through get(), and any holder
 * failure is rethrown unchecked. Building the contacts selector reads the backend service, which
 * in turn reads the account providers. onCreate seeds preferences, may install a crash reporter,
 * builds the throttler, the preference listener and the account manager, then starts StartupTask.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsTracker;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.TrafficSource;
import com.sonyericsson.zwooshi.android.app.backend.api.throttle.Throttler;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.FacebookAccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.FacebookContactFetcher;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.google.GoogleAccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.registration.AccountStateChecker;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactsSelector;
import com.sonyericsson.zwooshi.android.app.backend.impl.preferences.PreferenceChangeListener;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncResultStore;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactJsonCache;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.android.contacts.ProviderFactory;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.LazyInitializer;
import org.apache.commons.lang3.concurrent.ConcurrentException;

/**
 * Application class for the Zwooshi application. Defines the data providers exposed from the
 * application model.
 */
public abstract class ZwooshiApplication extends Application {

    /**
     * Shared by every instance and never reassigned, so all three URL getters read resource
     * strings through ResourceServerUrls on each call, with nothing cached.
     */
    private static ServerUrls serverUrls = new ResourceServerUrls();

    private PreferenceChangeListener preferenceChangeListener;
    /**
     * The holders are created in field initializers, before onCreate. Each takes what it needs
     * from this application when its initialize() runs.
     */
    private LazyInitializer accountProvidersHolder = new AccountProvidersHolder(this);
    private LazyInitializer contactJsonCacheHolder = new ContactJsonCacheHolder(this);
    private final BusyCounter busyCounter = new BusyCounter();

    protected abstract ProviderFactory createPlatform();

    protected abstract ProviderLookup createProviders();

    public abstract TrafficSource createTrafficSource();
    protected abstract FeatureAvailability createAvailability();

    /**
     * Field initializers run in textual order during construction, so platformInfo is set before
     * createProviders and createAvailability run, and those may call getPlatform(). Subclass
     * fields are not yet initialized when these abstract methods are called.
     */
    private final ProviderFactory platformInfo = createPlatform();
    private final ProviderLookup providers = createProviders();
    private final FeatureAvailability availability = createAvailability();

    private Throttler userStatus;

    private com.sonyericsson.zwooshi.android.app.backend.impl.account.SessionProvider accountManager;

    private AnalyticsApi tracker;

    /**
     * Gets the base application instance.
     *
     * @param context any context (activity, etc) from which the application will be referenced.
     *
     * @return the {@link ZwooshiApplication} instance for a given context.
     */
    public static ZwooshiApplication getInstance(Context context) {
        // Works only when the manifest names a ZwooshiApplication subclass as the application;
        // otherwise the cast throws ClassCastException.
        return (ZwooshiApplication)context.getApplicationContext();
    }

    /**
     * Gets an account provider by its key.
     *
     * @param key the key of the account provider
     *
     * @return the account provider, or null if there is none for the key
     */
    public final AccountProvider getAccountProvider(String key) {
        try {
            // A key with no entry gives null, and a holder failure surfaces as a RuntimeException.
            return (AccountProvider) ((LinkedHashMap) this.accountProvidersHolder.get()).get(key);
        } catch (ConcurrentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This is the default provider set, used unless a subclass overrides it. It is called from
     * AccountProvidersHolder.initialize(), not during construction.
     */
    protected LinkedHashMap createAccountProviders() {
        LinkedHashMap<String, AccountProvider> providers = new LinkedHashMap<String, AccountProvider>();
        final AccountProviderInfo actions = platformInfo.getActions();

        final AccountProvider facebook = new FacebookAccountProvider(
                actions, new FacebookContactFetcher(this), this);
        providers.put(facebook.getKey(), facebook);

        final AccountProvider google = new GoogleAccountProvider(actions);
        // Google is added only if an authenticator description is found for this context.
        if (google.getAuthenticatorDescription(this) != null) {
            providers.put(google.getKey(), google);
        }
        return providers;
    }

    /**
     * Check if the Android Market app is installed on the current device.
     * This check will only be done once per installation.
     * @return whether the market is installed; true if it could not be determined
     */
    public final boolean checkMarketInstalled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String firstTimeCheckStatus = "check_if_market_is_installed";
        final String deviceStatusKey = "is_market_installed";
        // The flag defaults to true, and onCreate seeds it as true on first start. It is cleared
        // before the probes below, so they run at most once even if one of them throws.
        final boolean isFirstTimeCheck = prefs.getBoolean(firstTimeCheckStatus, true);
        final SharedPreferences.Editor editor = prefs.edit();

        // Only look at this once per installation
        if (isFirstTimeCheck) {
            // Do not check again in the future
            editor.putBoolean(firstTimeCheckStatus, false).commit();

            // Three probes follow, and the first failing one stores false and returns. If all of
            // them pass, nothing is written, so the true seeded by onCreate is returned at the
            // end.
            final PackageManager pm = getPackageManager();
            // Check if market is installed
            String marketPackage = getResources().getString(R.string.package_name_market);
            try {
                PackageInfo pi = pm.getPackageInfo(marketPackage, 0);
                if (pi == null) {
                    editor.putBoolean(deviceStatusKey, false).commit();
                    // commit() writes synchronously, so the read-back returns the false just
                    // stored. Every failing branch ends this way.
                    return prefs.getBoolean(deviceStatusKey, true);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                editor.putBoolean(deviceStatusKey, false).commit();
                return prefs.getBoolean(deviceStatusKey, true);
            }

            // Check if market was disabled
            try {
                // A second lookup with GET_ACTIVITIES: a package that is present but reports no
                // activities counts as not installed.
                PackageInfo pi = pm.getPackageInfo(marketPackage, PackageManager.GET_ACTIVITIES);

                if (pi.activities == null) {
                    editor.putBoolean(deviceStatusKey, false).commit();
                    return prefs.getBoolean(deviceStatusKey, true);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                editor.putBoolean(deviceStatusKey, false).commit();
                return prefs.getBoolean(deviceStatusKey, true);
            }

            // Check that the device can resolve a market search
            String marketSearchUrl = getResources().getString(R.string.url_market_search);
            // Last probe: some activity must resolve a VIEW intent for the market search URL
            // resource. An empty result stores false.
            Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketSearchUrl));
            List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);
            if (activities.isEmpty()) {
                editor.putBoolean(deviceStatusKey, false).commit();
                return prefs.getBoolean(deviceStatusKey, true);
            }
        }
        // Example: on a fresh install without the market package, onCreate seeds true, the first
        // call hits NameNotFoundException and stores false, and later calls skip the probes and
        // return false. If the key is absent, the default true is returned.
        return prefs.getBoolean(deviceStatusKey, true);
    }

    /**
     * Get the global account manager.
     *
     * @return A configured account manager
     */
    public final com.sonyericsson.zwooshi.android.app.backend.impl.account.SessionProvider getAccountManager() {
        // Null until onCreate builds the AccountStateChecker.
        return this.accountManager;
    }

    /**
     * Gets the global contacts provider.
     *
     * @return the global {@link ContactsSelector}.
     */
    public final ContactsSelector getContactsProvider() {
        try {
            // The selector's holder calls getDataFacade(), so this also brings up the backend
            // service and the account providers.
            return (ContactsSelector)contactsHolder.get();
        } catch (ConcurrentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return The base URL for the application
     */
    public final String getBaseUrl() {
        return serverUrls.getBaseUrl(this);
    }

    /**
     * @return The base secure URL for the application
     */
    public final String getSecureBaseUrl() {
        return serverUrls.getSecureBaseUrl(this);
    }

    /**
     * @return The entry point path, which is where the app would initiate access to the RESTful interface
     */
    public final String getEntrypointPath() {
        return serverUrls.getEntrypointPath(this);
    }

    /**
     * These are still initialized during construction, after the abstract factories above have
     * run.
     */
    private LazyInitializer contactsHolder = new ContactsHolder(this);
    private LazyInitializer backendHolder = new BackendServiceHolder(this);

    /**
     * The platform integration API that defines contact handling, widgets and so on.
     */
    public final ProviderFactory getPlatform() {
        return platformInfo;
    }

    /**
     * @return The package-specific provider lookup
     */
    public final ProviderLookup getProviders() {
        return this.providers;
    }

    /**
     * @return The feature availability check
     */
    public final FeatureAvailability getAvailability() {
        return this.availability;
    }

    /**
     * Singleton call to get the google analytics tracker for this application.
     * @return The google analytics instance for this app.
     */
    public final AnalyticsApi getAnalyticsTracker() {
        // Locking on the application makes creation happen once. Callers that arrive meanwhile
        // block until the first tracker is stored.
        synchronized (this) {
            if (this.tracker == null) {
                PackageInfo pinfo = null;
                try {
                    // If our own package is not found, the failure is only logged and the version
                    // name falls back to an empty string.
                    pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("ZWOOSHI-LOG", "Error when getting package information for analytics.", e);
                }
                AnalyticsTracker analyticsTracker = new AnalyticsTracker(getString(R.string.google_analytics_id),
                        pinfo != null ? pinfo.versionName : "",
                        this,
                        getString(R.string.tracking_app_type),
                        createTrafficSource());
                // waitForTracker runs before the field is assigned, so no other caller receives
                // the tracker sooner.
                analyticsTracker.waitForTracker();
                this.tracker = analyticsTracker;
            }
            return this.tracker;
        }
    }

    @Override
    public void onCreate() {
        ThemeUtils.applyTheme(this);
        super.onCreate();
        // These keys must match those in checkMarketInstalled. They are seeded only when the check
        // flag key is absent from preferences.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        final String firstTimeCheckStatus = "check_if_market_is_installed";
        final String deviceStatusKey = "is_market_installed";
        // On first start, let the market check run once and assume the market is installed
        if (!prefs.contains(firstTimeCheckStatus)) {
            editor.putBoolean(firstTimeCheckStatus, true).commit();
            editor.putBoolean(deviceStatusKey, true).commit();
        }

        // When the boolean resource is on and the endpoint string passes the check below, the
        // reporter becomes the default handler for all threads.
        if (getResources().getBoolean(R.bool.crash_report_enabled)) {
            final String endpointUrl = getString(R.string.crash_report_endpoint);
            if (!StringUtils.isEmpty(endpointUrl)) {
                // The argument is evaluated first, so CrashReporter captures the handler that was
                // in place before it replaces it.
                Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this, endpointUrl));
            }
        }

        // getUserStatus returns null until this line runs.
        userStatus = new Throttler();

        try {
            // Records the version code of the first install. Later upgrades leave it unchanged
            // because the key is then present.
            if (!prefs.contains("initial_installed_version")) {
                try {
                    int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    editor.putInt("initial_installed_version", versionCode).commit();
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("ZWOOSHI-LOG", "Could not write intial installed version information to shared preferences.", e);
                }
            }

            // A RuntimeException from building or registering the listener is only logged. Startup
            // continues, and getPreferenceChangeListener then returns null.
            preferenceChangeListener = new PreferenceChangeListener(this, platformInfo.getAccountAuthority(),
                    new SyncResultStore(this));
            // SharedPreferences keeps registered listeners only weakly, so the field keeps this
            // listener reachable.
            prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        } catch (RuntimeException ex) {
            Log.w("ZWOOSHI-LOG", "Could not register preference change listener.", ex);
        }

        try {
            // Reading the holder here builds the account provider map. Unlike the steps above, a
            // failure stops startup.
            this.accountManager = new AccountStateChecker(this, (Map) this.accountProvidersHolder.get());
        } catch (ConcurrentException e) {
            throw new RuntimeException("Error when setting up app; this is fatal.", e);
        }

        // Started last, so the task finds the account manager already set when it runs off the
        // main thread.
        new StartupTask(this).execute();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * @return The user status throttler
     */
    public final Throttler getUserStatus() {
        return userStatus;
    }

    /**
     * Gets the global Backend service.
     *
     * @return the backend service
     */
    public final com.sonyericsson.zwooshi.android.app.backend.api.metrics.Countable getDataFacade() {
        try {
            // getDataFacade and getStorage cast the same holder result, so the object
            // BackendServiceHolder builds must implement both Countable and StatusListener, or the
            // cast throws ClassCastException.
            return (com.sonyericsson.zwooshi.android.app.backend.api.metrics.Countable) backendHolder.get();
        } catch (ConcurrentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get a storage for online status information.
     *
     * @return The storage
     */
    public final com.sonyericsson.zwooshi.android.app.backend.impl.status.StatusListener getStorage() {
        try {
            return (com.sonyericsson.zwooshi.android.app.backend.impl.status.StatusListener) backendHolder.get();
        } catch (ConcurrentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This method will return the PreferenceChangeListener.
     * @return the preference change listener
     */
    public final PreferenceChangeListener getPreferenceChangeListener() {
        // Null before onCreate, or if listener registration failed.
        return preferenceChangeListener;
    }

    public final Collection getAllAccountProviders() {
        try {
            // Values come in the map's insertion order, as a live view of the map the holder
            // yields.
            return ((LinkedHashMap) this.accountProvidersHolder.get()).values();
        } catch (ConcurrentException e) {
            throw new RuntimeException(e);
        }
    }

    public final ContactJsonCache getContactJsonCache() {
        try {
            return (ContactJsonCache)this.contactJsonCacheHolder.get();
        } catch (ConcurrentException e) {
            throw new RuntimeException(e);
        }
    }

    public final void startSyncService() {
        // Both intents carry only an action string from the platform's actions and no component,
        // so delivery depends on which components declare those actions; the service intent names
        // this package, as Robolectric refuses implicit service intents whatever the target SDK.
        startService(new Intent(platformInfo.getActions().updateAllWidgetsAction()).setPackage(getPackageName()));
    }

    public final void broadcastUpdate() {
        sendBroadcast(new Intent(platformInfo.getActions().contactsUpdatedAction()));
    }

    public final BusyCounter getBusyCounter() {
        return this.busyCounter;
    }
}
