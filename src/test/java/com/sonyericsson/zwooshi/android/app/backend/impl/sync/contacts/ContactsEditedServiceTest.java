/*
 * Job 10, ContactsEditedService with UserPresentReceiver: the service the widgets start watches the contacts;
 * a contact the user renames reaches the JSON cache and the widgets, marks the account's raw contact dirty, and
 * the upload sync the platform then asks for sends it to the server (urn:zwooshi:contacts) and cleans it; the
 * soft sync interval holds back a second upload. USER_PRESENT restarts the service while widgets exist.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.InteractionReceiver;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SignedInAccount;
import com.sonyericsson.zwooshi.start.Host;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.server.BackendServer;

/**
 * The widgets start the watching service, so the rename test adds them before any contact is
 * changed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ContactsEditedServiceTest
{
    @Test
    public void renamedContactIsCachedShownAndUploaded()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        Account account = SignedInAccount.add(host.app());
        SignedInAccount.requestSync(account);
        host.runUntilIdle();
        // The aggregate contact id is taken before renaming, because the lookup is by display name
        // and that name changes.
        long lars = host.phone().contactId("Lars Svensson");

        rename(host, "Lars Svensson", "Svensk");
        host.runUntilIdle();
        // Fifteen seconds make the delayed handling of the content change due; draining the queue
        // first sends the change notification.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        host.runUntilIdle();

        // The cache is keyed by contact id and holds that contact's JSON as a string.
        String json = (String) ZwooshiApplication.getInstance(host.app()).getContactJsonCache().get(lars);
        assertTrue(json, json.contains("Lars Svensk"));
        assertTrue(host.describeWidgets(), host.describeWidgets().contains("Lars Svensk"));
        assertEquals("1", appRawContact(host, lars).getAsString("dirty"));
        // The rename marks the raw contact dirty but uploads nothing by itself; only the upload
        // sync below sends it.
        assertNull(BackendServer.lastContactUpload());

        uploadSync(account);
        host.runUntilIdle();
        List<?> uploaded = (List<?>) BackendServer.lastContactUpload().get("contacts");
        assertTrue(uploaded.toString(),
            uploaded.stream().anyMatch(contact -> "Svensk".equals(((Map<?, ?>) contact).get("lastName"))));
        // A successful upload clears the dirty flag, so the same contact is not sent again.
        assertEquals("0", appRawContact(host, lars).getAsString("dirty"));

        // within the soft sync interval the next edit waits
        Map<String, Object> first = BackendServer.lastContactUpload();
        long sofia = host.phone().contactId("Sofia Lindqvist");
        rename(host, "Sofia Lindqvist", "Lindberg");
        host.runUntilIdle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        host.runUntilIdle();
        assertEquals("1", appRawContact(host, sofia).getAsString("dirty"));
        uploadSync(account);
        host.runUntilIdle();
        // The second upload sync falls inside the soft interval and sends nothing, so the last
        // upload is still the first map.
        assertSame(first, BackendServer.lastContactUpload());
        assertEquals("1", appRawContact(host, sofia).getAsString("dirty"));
        // and a check is set for when the interval has passed
        ShadowAlarmManager.ScheduledAlarm check =
            shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The alarm's PendingIntent targets InteractionReceiver, which then starts the held-back
        // upload.
        assertEquals(InteractionReceiver.class.getName(),
            shadowOf(check.operation).getSavedIntent().getComponent().getClassName());
        // The check is due more than 170 minutes from now, i.e. more than 10,200,000 ms of elapsed
        // time.
        assertTrue(check.getTriggerAtMs() > SystemClock.elapsedRealtime() + 170 * 60000L);
    }

    @Test
    public void userPresentStartsTheServiceOnlyWhileWidgetsExist()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Only the main looper is drained, so the broadcast is delivered and any service start it
        // makes stays in the shadow's list to be checked.
        ShadowLooper.idleMainLooper();
        // With no widgets the receiver starts nothing.
        assertNull(shadowOf(host.app()).peekNextStartedService());

        host.addWidgets();
        host.runUntilIdle();
        host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host.app()).peekNextStartedService();
        assertEquals(ContactsEditedService.class.getName(), started.getComponent().getClassName());
        // The action tells this start apart from the start that adding the widgets causes.
        assertEquals(Intent.ACTION_USER_PRESENT, started.getAction());
        // The started service runs to its end before the test finishes.
        host.runUntilIdle();
    }

    /** The user changes a contact's family name in the phone's contacts app. */
    private static void rename(Host host, String displayName, String family)
    {
        long contact = host.phone().contactId(displayName);
        ContentValues name = new ContentValues();
        name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, family);
        // The selection picks only the structured-name row of the contact's raw contact with no
        // account type, the phone's own and not the app's; only the family name changes, so the
        // display name becomes the given name plus the new family name.
        host.app().getContentResolver().update(ContactsContract.Data.CONTENT_URI, name,
            "contact_id = ? AND mimetype = ? AND account_type IS NULL",
            new String[] { Long.toString(contact), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
    }

    /** The upload sync the platform asks for after local changes to the contacts. */
    private static void uploadSync(Account account)
    {
        // The upload flag is a Boolean, so requestSync stores it with putBoolean, which is how a
        // sync after local edits is marked.
        SignedInAccount.requestSync(account, ContentResolver.SYNC_EXTRAS_UPLOAD, true);
    }

    private static ContentValues appRawContact(Host host, long contactId)
    {
        for (ContentValues raw : host.phone().rawContacts(SignedInAccount.TYPE))
        {
            // Long.valueOf(...).equals also handles a row with no contact_id: a null getAsLong
            // compares as not equal instead of throwing.
            if (Long.valueOf(contactId).equals(raw.getAsLong("contact_id")))
            {
                return raw;
            }
        }
        // A missing raw contact fails the test with the contact id in the message, not with a null
        // pointer further on.
        throw new AssertionError("no raw contact of the app for contact " + contactId);
    }
}
