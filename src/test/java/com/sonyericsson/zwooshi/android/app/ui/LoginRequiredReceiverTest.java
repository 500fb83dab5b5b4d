/*
 * Login required: when the server refuses the session and the provider's token no longer works,
 * the provider's login-required broadcast reaches LoginRequiredReceiver, which shows the notification with
 * the provider's texts; tapping it opens the provider's login screen, and signing in there removes it. When
 * another provider needs login later, the notification's tap opens that provider's login.
 */
package com.sonyericsson.zwooshi.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.LoginFacebookActivity;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.google.LoginGoogleActivity;
import com.sonyericsson.zwooshi.start.AuthenticatingAccountManager;
import com.sonyericsson.zwooshi.start.Host;
import com.sonyericsson.zwooshi.start.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import standin.server.BackendServer;

/**
 * The shadow replaces the platform's AccountManager so that device accounts and their tokens can
 * be set from the test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = AuthenticatingAccountManager.class)
public class LoginRequiredReceiverTest
{
    @After
    public void forgetDeviceAccounts()
    {
        // The shadow keeps device accounts in static state, so they are cleared after each test;
        // the Google account added in one test would otherwise still be there in the next.
        AuthenticatingAccountManager.forgetDeviceAccounts();
    }

    @Test
    public void invalidatedTokenShowsTheNotificationWhoseTapOpensTheLogin() throws Exception
    {
        Host host = Host.start();
        host.runUntilIdle();
        User.signInWithFacebook(host);
        AccountManager accounts = AccountManager.get(host.app());
        Account account = accounts.getAccountsByType("com.sonyericsson.androidapp.smart.federated.account")[0];

        // Facebook rejected the token (the provider clears it), and the server's session has ended.
        accounts.setUserData(account, "remote_account_provider_access_token_facebook", null);
        // The server's session ends as well, so the forced sync cannot fall back on it.
        BackendServer.revokeTokens();
        Bundle forced = new Bundle();
        forced.putBoolean("com.sonyericsson.zwooshi.sync.force", true);
        // host.sync runs the sync directly with the forced extra, without going through
        // requestSync.
        host.sync(account, forced);
        host.runUntilIdle();

        NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 128 is the login-required one; a null value here would mean the receiver
        // never posted it.
        Notification shown = shadowOf(notifications).getNotification(128);
        assertNotNull(shown);
        // The ticker and the title come from the provider's own string resources, the ones with
        // the facebook suffix.
        assertEquals(host.app().getString(R.string.remote_account_notification_login_required_ticker_facebook),
            shown.tickerText.toString());
        assertEquals(host.app().getString(R.string.remote_account_notification_login_required_title_facebook),
            shadowOf(shown).getContentTitle().toString());

        // Sending the content intent stands for the user's tap.
        shown.contentIntent.send();
        host.runUntilIdle();
        Intent login = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(LoginFacebookActivity.class.getName(), login.getComponent().getClassName());
        // The provider name travels as an extra, so the login activity knows which provider to
        // sign in again.
        assertEquals("facebook", login.getStringExtra("remote_account_provider"));
        // Signing in again there takes the notification away.
        Robolectric.buildActivity(LoginFacebookActivity.class, login).setup();
        host.runUntilIdle();
        assertNull(shadowOf(notifications).getNotification(128));
    }

    @Test
    public void tapOpensTheLoginOfTheProviderThatAskedLast() throws Exception
    {
        // A phone with a Google account, so that the Google provider is there too.
        AuthenticatingAccountManager.addDeviceAccount(new Account("sam@gmail.com", "com.google"), "cp", "google-cp-token");
        Host host = Host.start();
        host.runUntilIdle();
        // The login-required action is read from the platform's actions rather than written out as
        // a string.
        String action = ZwooshiApplication.getInstance(host.app()).getPlatform().getActions().loginRequiredAction();
        for (String provider : new String[] { "facebook", "google" })
        {
            host.app().sendBroadcast(new Intent(action).putExtra("remote_account_provider", provider));
            // Draining the queue after each broadcast keeps them in order: Facebook first, then
            // Google.
            host.runUntilIdle();
        }

        NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both requests post under the same id 128, so the second replaces the first, and its tap
        // must open the Google login.
        shadowOf(notifications).getNotification(128).contentIntent.send();
        host.runUntilIdle();
        assertEquals(LoginGoogleActivity.class.getName(),
            shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
