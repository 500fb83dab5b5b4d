/*
 * Job 15, the account removed from the phone: LOGIN_ACCOUNTS_CHANGED without the account makes
 * AccountsChangedReceiver clear the caches (go offline) and ask in PurgeActivity whether to delete the
 * server data; "delete" deletes urn:zwooshi:account at the backend replacement, "keep" sends nothing.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sonyericsson.zwooshi.start.Host;
import com.sonyericsson.zwooshi.start.User;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PurgeActivityTest
{
    @Test
    public void deleteRemovesTheServerData()
    {
        Host host = Host.start();
        PurgeActivity purge = removeRegisteredAccount(host);
        // The pid is read while the server still holds the account, so it can be compared after
        // the delete.
        long pid = BackendServer.accountIds().get(0);
        // Going offline swept the Facebook pictures cached while registered.
        assertFalse(Arrays.toString(host.app().getCacheDir().list()).contains("-fb-"));

        // The positive button is "delete"; runUntilIdle then lets the delete request reach
        // BackendServer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntilIdle();

        // Exactly one deletion is expected, and it is for this account's pid.
        assertEquals(Arrays.asList(pid), BackendServer.deletedAccounts());
        // Deleting also drops the stored session token.
        assertNull(PreferenceManager.getDefaultSharedPreferences(host.app()).getString("access_token", null));
        assertTrue(purge.isFinishing());
    }

    @Test
    public void keepSendsNothing()
    {
        Host host = Host.start();
        PurgeActivity purge = removeRegisteredAccount(host);

        // The negative button is "keep", which must send no request to the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.runUntilIdle();

        assertTrue(BackendServer.deletedAccounts().isEmpty());
        // The server still holds the one account that was registered.
        assertEquals(1, BackendServer.accountIds().size());
        assertTrue(purge.isFinishing());
    }

    /** Signs in with Facebook, registers, removes the account as Settings would and shows the question. */
    private static PurgeActivity removeRegisteredAccount(Host host)
    {
        // Startup work is drained before sign-in so registration starts from a settled app.
        host.runUntilIdle();
        User.signInWithFacebook(host);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app());
        // These checks are preconditions: a session token and cached Facebook pictures must exist,
        // or the later checks that they went away would prove nothing.
        assertNotNull(prefs.getString("access_token", null));
        assertTrue(Arrays.toString(host.app().getCacheDir().list()).contains("-fb-"));

        AccountManager accounts = AccountManager.get(host.app());
        Account account = accounts.getAccountsByType("com.sonyericsson.androidapp.smart.federated.account")[0];
        // The account is removed directly, without asking its authenticator, and accountsChanged
        // then announces the change to the app's receiver.
        accounts.removeAccountExplicitly(account);
        host.accountsChanged();
        host.runUntilIdle();
        // The default is true, so this passes only if the app explicitly wrote has_account as
        // false.
        assertFalse(prefs.getBoolean("has_account", true));

        // The receiver starts the question from the application context, so the intent is read
        // from the application's shadow rather than from an activity.
        Intent question = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(PurgeActivity.class.getName(), question.getComponent().getClassName());
        // The activity is built from the started intent so it gets whatever extras the receiver
        // put there.
        return Robolectric.buildActivity(PurgeActivity.class, question).setup().get();
    }
}
