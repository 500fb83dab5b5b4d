/*
 * Reacts to shared preference changes by key family. Keys starting with "usersetting_" set a
 * changed flag in the account's user data and schedule an interaction check 15 seconds later
 * through InteractionReceiver, unless the key was registered with ignoreKey, which suppresses
 * exactly one change. The aggregation method key starts an AggregationMethodTask, keys in
 * DateFormats.shownContactKeys restart the sync service, and every other key is ignored. The
 * context, account authority and sync callback are package-visible because AggregationMethodTask
 * reads them through its owner.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.DateFormats;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.InteractionReceiver;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncCallback;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the listener for any setting changes that occur within the app, and
 * will act according to which settings were changed.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Callback for every update change.
     */
    final SyncCallback syncController;

    /**
     * Used by this class when making use of the accounts.
     */
    final AccountAuthority accountTypeProvider;

    /**
     * The keys to ignore.
     */
    private final Set ignoredKeys = new HashSet(); 

    /**
     * The application context.
     */
    final Context context;

    /**
     * This constructs a new PreferenceChangeListener object. This class will
     * react on settings changes, and act accordingly with different preferences
     * settings.
     *
     * @param context The current application context.
     * @param accountTypeProvider Used by this class when making use of the accounts.
     * @param syncController Callback for every update change.
     */
    public PreferenceChangeListener(final Context context,
            final AccountAuthority accountTypeProvider, final SyncCallback syncController) {
        this.context = context;
        this.accountTypeProvider = accountTypeProvider;
        this.syncController = syncController;
    }

    /**
     * Makes sure that the given key change will be ignored.
     * 
     * @param key the key that should not trigger any action. 
     */
    public void ignoreKey(final String key) {
        // An ignored key is a one-shot entry: the next change of that key removes it, so any later
        // change is handled normally. Keys without the user setting prefix are never looked up in
        // this set, so ignoring them has no effect.
        ignoredKeys.add(key);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
            final String key) {
        if (key.startsWith("usersetting_")) {
            if (ignoredKeys.contains(key)) {
                // Removing the key here is what limits ignoreKey to a single change; ignoring the
                // same key twice before it changes stores it once, so only one change is skipped.
                ignoredKeys.remove(key);
            } else {
                AccountHelper helper = new AccountHelper(context);
                try {
                    helper.setUserData("com.sonyericsson.zwooshi.account.usersettingschanged",
                            Boolean.TRUE.toString());
                    // If no account is found, the flag is not stored and no check is scheduled;
                    // only a warning is logged.
                    InteractionReceiver.scheduleCheck(context, 15000L);
                } catch (AccountNotFoundException e) {
                    Log.w("ZWOOSHI-LOG", "Could not find account.", e);
                }
            }
        } else if ("aggregation_method".equals(key)) {
            new AggregationMethodTask(this, sharedPreferences).execute();
        } else if (DateFormats.shownContactKeys.contains(key)) {
            ZwooshiApplication app = ZwooshiApplication.getInstance(context);
            app.startSyncService();
            String message = "Preference change listener redraw all widgets after"
                    + " change to key: " + key;
        }
    }
}
