/*
 * Job 7, adding the account: the system's add-account request reaches the app's authenticator, whose
 * sign-in list starts the Facebook login (the SDK stand-in, the Graph user from the backend replacement)
 * or the Google login (a device com.google account and its "cp" token), and the account appears with
 * the provider's user data (the Google one then registers its token with the server).
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.LoginFacebookActivity;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.google.LoginGoogleActivity;
import com.sonyericsson.zwooshi.android.app.backend.impl.preferences.ServerDocumentActivity;
import com.sonyericsson.zwooshi.start.AuthenticatingAccountManager;
import com.sonyericsson.zwooshi.start.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;

import standin.server.BackendServer;

/**
 * The AuthenticatingAccountManager shadow takes the place of the framework's AccountManager, so
 * addAccount reaches the app's authenticator and test-made device accounts are visible.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = AuthenticatingAccountManager.class)
public class AccountLoginActivityTest
{
    /**
     * The app's own account type: addAccount asks for it, and the tests look the created account
     * up by it.
     */
    private static final String TYPE = "com.sonyericsson.androidapp.smart.federated.account";

    @After
    public void forgetDeviceAccounts()
    {
        // Device accounts added through the shadow are kept in static state, so they are dropped
        // after each test to keep the next test from seeing them.
        AuthenticatingAccountManager.forgetDeviceAccounts();
    }

    @Test
    public void facebookSignInAddsTheAccountWithTheGraphUser() throws Exception
    {
        Host host = Host.start();
        host.runUntilIdle();
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // The package is installed before the sign-in list is built, so the list sees a device
        // where that Facebook package is present.
        shadowOf(host.app().getPackageManager()).installPackage(facebookApp);

        AccountManager accounts = AccountManager.get(host.app());
        // With every other argument null, getResult waits for the authenticator's answer; its
        // KEY_INTENT is the intent that opens the sign-in list.
        Intent signIn = accounts.addAccount(TYPE, null, null, null, null, null, null).getResult()
            .getParcelable(AccountManager.KEY_INTENT);
        AccountLoginActivity list = Robolectric.buildActivity(AccountLoginActivity.class, signIn).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.main_list);
        rows.performItemClick(null, 1, 0);
        // The list starts the login for a result, which is how it learns when to finish.
        ShadowActivity.IntentForResult row = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginFacebookActivity.class.getName(), row.intent.getComponent().getClassName());

        LoginFacebookActivity login = Robolectric.buildActivity(LoginFacebookActivity.class, row.intent).setup().get();
        // Draining the queue lets the login's background work finish; only after that has it set
        // RESULT_OK and begun finishing.
        host.runUntilIdle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not pass results between separately built activities, so the login's
        // result is handed to the list here; without it the list would not finish.
        shadowOf(list).receiveResult(row.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(list.isFinishing());

        // Index 0 is the only account of this type; if sign-in added none, this throws
        // ArrayIndexOutOfBoundsException.
        Account account = accounts.getAccountsByType(TYPE)[0];
        assertEquals("sam.tester@example.com", account.name);
        assertEquals("100000000000001", accounts.getUserData(account, "remote_account_provider_user_id_facebook"));
        assertNotNull(accounts.getUserData(account, "remote_account_provider_access_token_facebook"));
    }

    @Test
    public void googleRowSignsInWithTheDeviceAccountsToken()
    {
        // The com.google account and its "cp" token exist before the host starts, so the Google
        // login finds them on the device.
        AuthenticatingAccountManager.addDeviceAccount(new Account("sam@gmail.com", "com.google"), "cp", "google-cp-token");
        Host host = Host.start();
        host.runUntilIdle();
        AccountManager accounts = AccountManager.get(host.app());

        // Unlike the Facebook test, the list is built without the add-account intent.
        AccountLoginActivity list = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.main_list)).performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult row = shadowOf(list).getNextStartedActivityForResult();
        LoginGoogleActivity login = Robolectric.buildActivity(LoginGoogleActivity.class, row.intent).setup().get();
        host.runUntilIdle();
        assertTrue(login.isFinishing());
        // No result is passed back to the list here; the test checks only the login's result and
        // the account it created.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        Account account = accounts.getAccountsByType(TYPE)[0];
        assertEquals("sam@gmail.com", account.name);
        assertEquals("google-cp-token", accounts.getUserData(account, "remote_account_provider_access_token_google"));

        // Announcing the accounts change is what makes registration run; the token it sends is the
        // device account's "cp" token.
        host.accountsChanged();
        host.runUntilIdle();
        assertEquals("google", BackendServer.registrations().get(0).get("remoteType"));
        assertEquals("google-cp-token", BackendServer.registrations().get(0).get("remoteAccessToken"));
    }

    @Test
    public void withNoSignInOfferedTheListStillLeadsToAboutAndThePrivacyPolicy()
    {
        Host host = Host.start();
        host.runUntilIdle();
        AccountLoginActivity list = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.main_list);
        // The legal header, "not available" (not a button), "more info", about; no market, no update row.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(host.app().getString(R.string.account_signin_not_available_in_country),
            ((java.util.Map<?, ?>) rows.getAdapter().getItem(1)).get("label"));
        // The "not available" row is disabled, so tapping it does nothing.
        assertFalse(rows.getAdapter().isEnabled(1));

        // Position 3 is the about row, which the list also starts for a result.
        rows.performItemClick(null, 3, 0);
        assertEquals(AboutActivity.class.getName(),
            shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

        TextView legal = (TextView) list.findViewById(R.id.account_login_legal_text);
        Spanned text = (Spanned) legal.getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals("Privacy policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calling onClick on the span runs the link as a tap would, with the legal text view
        // passed as the clicked widget.
        links[0].onClick(legal);
        Intent document = shadowOf(list).getNextStartedActivity();
        assertEquals(ServerDocumentActivity.class.getName(), document.getComponent().getClassName());
        // Here the document URI comes from the url_privacy string resource, not from a row of the
        // about screen.
        assertEquals(host.app().getString(R.string.url_privacy), document.getDataString());
    }
}
