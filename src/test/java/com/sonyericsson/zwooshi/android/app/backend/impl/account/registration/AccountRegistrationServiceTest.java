/*
 * Job 8, registration with the server once the account appears: after a Facebook sign-in, the
 * platform's LOGIN_ACCOUNTS_CHANGED reaches AccountsChangedReceiver, AccountRegistrationService registers
 * the remote token at urn:zwooshi:account:remote, stores the session, writes the server's contacts as
 * the account's raw contacts, turns on auto-sync, marks the account registered and the widgets show the
 * server's ranking; a session the server refuses (401) is registered again while the provider's token
 * still works; a registration the server refuses leaves the account unmarked, so the next accounts change
 * registers it.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.RawContacts;

import com.sonyericsson.zwooshi.start.Host;
import com.sonyericsson.zwooshi.start.User;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import standin.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountRegistrationServiceTest
{
    @Test
    public void newAccountIsRegisteredAndTheWidgetsShowTheServersRanking()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        host.runUntilIdle();
        String before = host.describeWidgets();

        User.signInWithFacebook(host);

        AccountManager accounts = AccountManager.get(host.app());
        Account account = accounts.getAccountsByType("com.sonyericsson.androidapp.smart.federated.account")[0];
        List<Map<String, Object>> registrations = BackendServer.registrations();
        assertEquals(1, registrations.size());
        assertEquals("facebook", registrations.get(0).get("remoteType"));
        assertEquals(accounts.getUserData(account, "remote_account_provider_access_token_facebook"),
            registrations.get(0).get("remoteAccessToken"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app());
        assertEquals(String.valueOf(registrations.get(0).get("pid")), prefs.getString("principal_id", null));
        assertTrue(prefs.getBoolean("has_account", false));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.android.contacts"));
        try (Cursor raw = host.app().getContentResolver().query(RawContacts.CONTENT_URI, null,
            RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.DELETED + "=0", new String[] { account.type }, null))
        {
            assertEquals(((List<?>) BackendServer.lastPayload().get("contacts")).size(), raw.getCount());
        }
        // The phone's own ranking leaves out Johan Ek (no calls for a month); the server ranks him too.
        assertFalse(before, before.contains("Johan Ek"));
        assertTrue(host.describeWidgets(), host.describeWidgets().contains("slot 7: Johan Ek"));
    }

    @Test
    public void refusedRegistrationIsTriedAgainOnTheNextAccountsChange()
    {
        Host host = Host.start();
        host.runUntilIdle();
        BackendServer.setMinimumClientVersion("99.0", null, null, null, null);
        User.signInWithFacebook(host);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app());
        assertFalse(prefs.getBoolean("has_account", false));

        BackendServer.setMinimumClientVersion(null, null, null, null, null);
        host.accountsChanged();
        host.runUntilIdle();
        assertTrue(prefs.getBoolean("has_account", false));
        assertEquals(1, BackendServer.registrations().size());
    }

    @Test
    public void refusedSessionIsRegisteredAgainWhileTheProviderTokenWorks()
    {
        Host host = Host.start();
        host.runUntilIdle();
        User.signInWithFacebook(host);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app());
        String session = prefs.getString("access_token", null);

        BackendServer.revokeTokens();
        Bundle forced = new Bundle();
        forced.putBoolean("com.sonyericsson.zwooshi.sync.force", true);
        host.sync(AccountManager.get(host.app())
            .getAccountsByType("com.sonyericsson.androidapp.smart.federated.account")[0], forced);
        host.runUntilIdle();

        List<Map<String, Object>> registrations = BackendServer.registrations();
        assertEquals(2, registrations.size());
        assertEquals(registrations.get(0).get("pid"), registrations.get(1).get("pid"));
        assertFalse(session.equals(prefs.getString("access_token", null)));
        assertEquals(1, BackendServer.accountIds().size());
    }
}
