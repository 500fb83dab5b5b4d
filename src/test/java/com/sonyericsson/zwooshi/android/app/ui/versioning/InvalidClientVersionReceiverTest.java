/*
 * The client-outdated notification: an account appears, the app's registration asks the backend
 * replacement, which answers 400 with errorCode 1; the client's error handler broadcasts it and
 * InvalidClientVersionReceiver shows notification 2, with the server's texts and client URI or with the
 * built-in texts and no intent.
 */
package com.sonyericsson.zwooshi.android.app.ui.versioning;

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

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowNotification;

import standin.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InvalidClientVersionReceiverTest
{
    @Test
    public void outdatedClientGetsTheServersNotification()
    {
        // Every text and the URI come from the server, so each one can be checked against what was
        // passed in.
        Notification n = outdatedNotification("http://localhost:18080/update", "Old app", "Update", "Get the new one");
        ShadowNotification shown = shadowOf(n);
        assertEquals("Old app", n.tickerText);
        assertEquals("Update", shown.getContentTitle());
        assertEquals("Get the new one", shown.getContentText());
        // The saved intent shows what a tap would open: a VIEW of the server's client URI.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost:18080/update", open.getDataString());
    }

    @Test
    public void withoutServerTextsOrUriTheBuiltInTextsShowAndNothingOpens()
    {
        // With all four values null the receiver has only its built-in string resources to show.
        Notification n = outdatedNotification(null, null, null, null);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.notification_client_outdated_ticker), n.tickerText);
        assertEquals(app.getString(R.string.notification_client_outdated_title), shadowOf(n).getContentTitle());
        assertEquals(app.getString(R.string.notification_client_outdated_description), shadowOf(n).getContentText());
        // Without a URI the notification has nothing to open, so it has no content intent.
        assertNull(n.contentIntent);
    }

    /** Starts the app, makes the server refuse its version, adds an account as the system would. */
    private static Notification outdatedNotification(String uri, String ticker, String title, String text)
    {
        Host host = Host.start();
        host.runUntilIdle();
        // The minimum version is set above the app's own, so the registration is answered with
        // errorCode 1.
        BackendServer.setMinimumClientVersion("99", uri, ticker, title, text);
        // The account is added with no password and no user data, as the system would add it,
        // without the app's sign-in.
        AccountManager.get(host.app()).addAccountExplicitly(
            new Account("Anna", "com.sonyericsson.androidapp.smart.federated.account"), null, null);
        // The test sends the accounts-changed broadcast itself, and that broadcast is what starts
        // the app's registration.
        host.app().sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        host.runUntilIdle();
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is the client-outdated notification; a null value means the error never reached the
        // receiver.
        Notification n = shadowOf(nm).getNotification(2);
        assertNotNull("no client-outdated notification", n);
        return n;
    }
}
