/*
 * Job 10, the sync triggers: a call that ends (the platform's PHONE_STATE idle broadcast) leads through
 * InteractionReceiver's check alarm and SyncInitiatorService to a sync; without an account an SMS received
 * only refreshes the widgets.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.sonyericsson.zwooshi.start.Host;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemClock;

import standin.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InteractionReceiverTest
{
    /**
     * The phone number both tests add an interaction for; the widget assertions expect the host's
     * phone fixture to resolve it to a contact whose name the widget can show.
     */
    private static final String KARIN = "+46708901208";

    @Test
    public void callEndedLeadsToASyncOfTheCall()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        Account account = SignedInAccount.add(host.app());
        // The first sync uploads every existing interaction, 23 calls as asserted below, so the
        // call added next is judged against dates that a sync has already recorded.
        SignedInAccount.requestSync(account);
        host.runUntilIdle();

        // The call is dated at the current clock time, so it is newer than anything the first sync
        // sent.
        host.phone().addCall(KARIN, 2, System.currentTimeMillis());
        // An idle phone state is how the platform reports that a call has ended, so this broadcast
        // is what starts the receiver's handling.
        host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        host.runUntilIdle();
        // Draining the queue right after the broadcast still leaves the first sync's 23 calls as
        // the last one seen, so the broadcast does not sync at once and the work waits on a later
        // check.
        assertEquals(23, ((List<?>) BackendServer.lastSync().get("calls")).size());
        // Moving the Robolectric clock 60 seconds ahead makes the delayed check due, and the next
        // runUntilIdle runs it together with the sync it starts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        host.runUntilIdle();

        List<?> calls = (List<?>) BackendServer.lastSync().get("calls");
        // Only the new call goes up, not the 23 sent before, so the follow-up sync sends only what
        // is newer than the recorded date.
        assertEquals(1, calls.size());
        assertEquals(KARIN, ((Map<?, ?>) calls.get(0)).get("receivingPhoneNumber"));
        // The widget description is passed as the failure message, so a failing run shows what the
        // widget held.
        assertTrue(host.describeWidgets(),
            ZwooshiSyncAdapterTest.shownNames(host.describeWidgets(), "ContactsWidgetFourRows").contains("Karin Dahl"));
    }

    @Test
    public void smsReceivedWithoutAccountRefreshesTheWidgetsOnly()
    {
        // No account is added in this test, so any sync request has no account to run under.
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        host.runUntilIdle();

        host.phone().addSms(KARIN, 1, System.currentTimeMillis(), "Coffee?");
        host.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        host.runUntilIdle();
        // Straight after the broadcast the widget does not list the sender yet, so the refresh is
        // delayed and not done inside the receiver.
        assertFalse(
            ZwooshiSyncAdapterTest.shownNames(host.describeWidgets(), "ContactsWidgetFourRows").contains("Karin Dahl"));
        // Three seconds are enough here, unlike the 60 seconds the call test needs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        host.runUntilIdle();

        assertTrue(host.describeWidgets(),
            ZwooshiSyncAdapterTest.shownNames(host.describeWidgets(), "ContactsWidgetFourRows").contains("Karin Dahl"));
        // The widget was refreshed, yet no sync reached the server.
        assertNull(BackendServer.lastSync());
    }
}
