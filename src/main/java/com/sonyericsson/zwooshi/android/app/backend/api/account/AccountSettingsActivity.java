/*
 * Shows the account preference screen and keeps the manage contacts entry in step with the
 * connection state and with whether any contacts exist. contactsState goes from 0 (not loaded) to
 * 1 (loading) in onResume, then to 2 (contacts found) or 3 (none) when ContactsLoadTask finishes.
 * updatePreferences turns that state into the entry's enabled flag and summary. Receivers for the
 * online status and the platform sync action are registered in onResume and unregistered in
 * onPause, and each calls back into this activity.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The account settings activity class.
 */
public class AccountSettingsActivity extends PreferenceActivity {

    /**
     * The key for the manage contacts preference.
     */
    private static CharSequence MANAGE_CONTACTS_KEY = "manage_contacts";

    /**
     * Created once in onResume and then reused. A non-null value does not mean it is registered,
     * because onPause unregisters it without clearing the field.
     */
    private BroadcastReceiver onlineReceiver;

    private BroadcastReceiver syncReceiver;

    /**
     * The variable indicating the state of the contacts, if there are contacts on the server.
     */
    AtomicInteger contactsState = new AtomicInteger();

    /**
     * Called from onResume, OnlineReceiver and ContactsLoadTask.onPostExecute. It reads
     * contactsState and the live connection state on every call.
     */
    final void updatePreferences() {
        Preference marketPref = null;
        marketPref = findPreference("check_updates");

        // The check_updates entry is removed only when it and category_more_info are both found
        // and the market check fails.
        if (marketPref != null
                && !ZwooshiApplication.getInstance(getApplicationContext())
                        .checkMarketInstalled()) {
            // Remove the Google Play link if Google Play is not installed on
            // the device.
            PreferenceCategory moreInfoCategory =
                    (PreferenceCategory) findPreference("category_more_info");
            if (moreInfoCategory != null) {
                moreInfoCategory.removePreference(marketPref);
            }
        }

        Preference manageContactsPref = findPreference(MANAGE_CONTACTS_KEY);

        // Connection state 1 finishes the activity. State 2 disables the entry while contacts come
        // from the server. Any other value falls through to contactsState.
        final int dataConnectionState =
                ZwooshiApplication.getInstance(this).getDataFacade().getCount();
        // 1: offline, 2: getting contacts from the server
        if (dataConnectionState == 1) {
            finish();
            manageContactsPref.setSummary(R.string.manage_contacts_description_not_online);
        } else if (dataConnectionState == 2) {
            manageContactsPref.setEnabled(false);
            manageContactsPref
                    .setSummary(R.string.manage_contacts_description_getting_from_server);
        } else {
            // States 0 and 1 keep the entry disabled, and 2 enables it. State 3 only changes the
            // summary and leaves the enabled flag unchanged. Unknown values show the
            // getting-from-server text.
            switch (contactsState.get()) {
                case 0:
                case 1:
                    manageContactsPref.setEnabled(false);
                    manageContactsPref.setSummary(R.string.manage_contacts_description);
                    break;
                case 2:
                    manageContactsPref.setEnabled(true);
                    manageContactsPref.setSummary(R.string.manage_contacts_description);
                    break;
                case 3:
                    manageContactsPref
                            .setSummary(R.string.manage_contacts_description_no_contacts);
                    break;
                default:
                    manageContactsPref.setEnabled(false);
                    manageContactsPref
                            .setSummary(R.string.manage_contacts_description_getting_from_server);
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any preference views are inflated.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        try {
            // A failure to inflate is only logged; the activity stays open with whatever was
            // added.
            addPreferencesFromResource(R.xml.preferences);
        } catch (Exception e) {
            Log.e("ZWOOSHI-LOG", "Problem creating AccountSettingsActivity.");
        }
        // Making sure the preferences are directed in the correct direction.
        ThemeUtils.applyRtlToWindow(getWindow());
        // Every row added to the list gets RTL handling through ChildViewListener.
        getListView().setOnHierarchyChangeListener(new ChildViewListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are registered again in every onResume, so each pause has to unregister them
        // to keep registration and removal paired.
        if (onlineReceiver != null) {
            unregisterReceiver(onlineReceiver);
        }
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference != null) {
            Intent intent = new Intent();
            // Keys are compared ignoring case. manage_account opens the system account sync
            // settings, with the first matching account as an extra.
            if (preference.getKey().equalsIgnoreCase("manage_account")) {
                intent.setAction("android.settings.ACCOUNT_SYNC_SETTINGS");
                AccountHelper accountHelper = new AccountHelper(this);
                try {
                    intent.putExtra("account", accountHelper.getAccount());
                    // The intent is also stored as this activity's own intent before it is
                    // started.
                    setIntent(intent);
                    startActivity(getIntent());

                } catch (AccountNotFoundException e) {
                    Log.e("ZWOOSHI-LOG",
                            "Could not find account."
                                    + " This is very strange, because the Account sceen should have been displayed before.");
                }
            } else if (preference.getKey().equalsIgnoreCase("check_updates")) {
                // The market details URL from resources is followed by this package name; the
                // intent has data set but no action.
                Intent appLinkIntent = new Intent();
                appLinkIntent.setData(Uri.parse(getResources().getString(
                        R.string.url_market_details) + getPackageName()));
                startActivity(appLinkIntent);
            }
        }
        // Every click, handled here or not, is still passed to the superclass.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter onlineIntentFilter =
                new IntentFilter("com.sonyericsson.zwooshi.intent.status.online");
        if (onlineReceiver == null) {
            onlineReceiver = new OnlineReceiver(this);
        }
        registerReceiver(onlineReceiver, onlineIntentFilter);

        if (syncReceiver == null) {
            syncReceiver = new SyncReceiver(this);
        }
        // The sync filter uses the platform's contacts-updated action, broadcast after each sync.
        IntentFilter syncIntentFilter =
                new IntentFilter(ZwooshiApplication.getInstance(this).getPlatform()
                        .getActions().contactsUpdatedAction());
        registerReceiver(syncReceiver, syncIntentFilter);

        Preference manageContactsPref = findPreference(MANAGE_CONTACTS_KEY);
        // Disabled up front, so the entry stays unusable until updatePreferences decides
        // otherwise.
        manageContactsPref.setEnabled(false);
        // Only a resume that finds state 0 starts a load. State 1 stops a second task from
        // starting while one runs, and later resumes just refresh the display.
        if (contactsState.get() == 0) {
            contactsState.set(1);
            new ContactsLoadTask(this).execute(new Context[] {this});
        } else {
            updatePreferences();
        }
    }
}
