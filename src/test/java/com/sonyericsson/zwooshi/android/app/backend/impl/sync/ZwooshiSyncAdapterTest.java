/*
 * Job 9, the sync adapter: a sync the platform was asked for runs through ZwooshiSyncService and
 * ZwooshiSyncAdapter (registration, calls and SMS up, the ranking back into the account's raw contacts, the
 * widgets); and the rules it rests on: the last synced dates, the changed user settings, the update hint's limits,
 * the comparison that tells a contact's photo data changed.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;
import com.sonyericsson.zwooshi.start.Host;
import com.sonyericsson.zwooshi.start.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemClock;

import standin.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ZwooshiSyncAdapterTest
{
    @Test
    public void photoDataWithAKeyMoreOrLessHasChanged() throws Exception
    {
        // The same keys and values written in a different text form must compare equal, so the
        // comparison works on parsed content and not on strings.
        JSONObject photo = new JSONObject("{\"_id\":7,\"version\":1}");
        JSONObject more = new JSONObject("{\"_id\":7,\"version\":1,\"hash\":\"ab\"}");
        assertTrue(JsonSerializer.jsonEquals(photo, new JSONObject(photo.toString())));
        // An extra key makes the two objects differ in both directions; a comparison that only
        // checked the left side's keys would pass the reversed case.
        assertFalse(JsonSerializer.jsonEquals(photo, more));
        assertFalse(JsonSerializer.jsonEquals(more, photo));
    }

    @Test
    public void requestedSyncSendsTheInteractionsAndTheWidgetsShowTheServerRanking()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        host.runUntilIdle();
        Account account = SignedInAccount.add(host.app());
        // The interval is in minutes: 720 minutes times 60000 ms is 43,200,000 ms, which is the
        // alarm interval checked at the end of this test.
        BackendServer.setHardSyncInterval(720);

        SignedInAccount.requestSync(account);
        host.runUntilIdle();

        // The account was added without being registered, so the first sync must register it, and
        // only once.
        assertEquals(1, BackendServer.registrations().size());
        Map<String, Object> sent = BackendServer.lastSync();
        assertNotNull("no interaction sync reached the server", sent);
        // every call and SMS of phone.json is less than 90 days old
        assertEquals(23, ((List<?>) sent.get("calls")).size());
        assertEquals(14, ((List<?>) sent.get("sms")).size());
        // The app writes each ranked contact's position into SYNC1 of the account's raw contacts,
        // so sorting by it must give back the server's order.
        assertEquals(serverRanking(), rawContactsBySync1(host));
        assertEquals("[Eva Holm, Erik Lund, Sofia Lindqvist, Lars Svensson, Johan Ek]",
            shownNames(host.describeWidgets(), "ContactsWidgetFourRows").toString());
        // the next hard sync is set from the payload's interval
        assertEquals(720L * 60000L, shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE))
            .peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void laterSyncsSendOnlyWhatIsNewerThanTheSyncedDates()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        // The helper goes through the whole sign-in and its first sync, so the account and a
        // server payload exist afterwards.
        User.signInWithFacebook(host);
        Account account = AccountManager.get(host.app()).getAccountsByType(SignedInAccount.TYPE)[0];
        // Precondition: the sign-in sync already left a payload with a ranking, which
        // serverRanking reads back later.
        assertTrue(serverRanking().contains("Johan Ek"));

        // a call with a contact the server knows ends, and the app's check syncs it
        long callDate = System.currentTimeMillis() - 1000L;
        // The call is dated one second before now: newer than the dates stored by the sign-in
        // sync, and no later than the clock the check runs at.
        host.phone().addCall("+46706789006", 2, callDate);
        host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        host.runUntilIdle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        host.runUntilIdle();

        List<?> calls = (List<?>) BackendServer.lastSync().get("calls");
        assertEquals(1, calls.size());
        assertEquals("+46706789006", ((Map<?, ?>) calls.get(0)).get("receivingPhoneNumber"));
        // No SMS arrived since the last sync, so an empty list is still sent.
        assertEquals(0, ((List<?>) BackendServer.lastSync().get("sms")).size());
        // The newest synced call's date is stored as a decimal string of milliseconds; the next
        // sync sends only calls after it.
        assertEquals(Long.toString(callDate),
            AccountManager.get(host.app()).getUserData(account, "last_synced_call_date"));
        // the server ranks each person once, and the widget follows its order after the starred Eva Holm
        List<String> ranking = serverRanking();
        // Turning the list into a set removes duplicates, so equal sizes mean no person is ranked
        // twice.
        assertEquals(ranking.toString(), new HashSet<String>(ranking).size(), ranking.size());
        List<String> shown = shownNames(host.describeWidgets(), "ContactsWidgetFourRows");
        List<String> expected = new ArrayList<String>(ranking);
        // retainAll keeps the ranking's order while dropping names the widget does not show, such
        // as those beyond its slots.
        expected.retainAll(shown);
        // The key is false only for the starred name, and false sorts first; List.sort is stable,
        // so the rest keep ranking order, e.g. [A, starred, B] becomes [starred, A, B].
        expected.sort(Comparator.comparing(name -> !name.equals("Eva Holm")));
        assertEquals(expected, shown);
    }

    @Test
    public void changedUserSettingIsUploadedByTheSyncItLeadsTo()
    {
        Host host = Host.start();
        host.runUntilIdle();
        Account account = SignedInAccount.add(host.app());
        SignedInAccount.requestSync(account);
        host.runUntilIdle();
        // The server account the first sync registered; the user settings are looked up by its id.
        long pid = BackendServer.accountIds().get(0);

        PreferenceManager.getDefaultSharedPreferences(host.app()).edit()
            .putBoolean("usersetting_send_email_on_missed_interaction", true).commit();
        host.runUntilIdle();
        // Draining the queue alone leaves the server's old value, so the upload waits for a
        // delayed sync.
        assertEquals("false", BackendServer.userSettings(pid).get("send_email_on_missed_interaction"));
        // Fifteen seconds make that delayed sync due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        host.runUntilIdle();

        assertEquals("true", BackendServer.userSettings(pid).get("send_email_on_missed_interaction"));
        // After a successful upload the account's changed flag is reset, so a later sync does not
        // send the settings again.
        assertEquals("false", AccountManager.get(host.app()).getUserData(account,
            "com.sonyericsson.zwooshi.account.usersettingschanged"));
    }

    @Test
    public void updateHintIsBroadcastAtMostTwiceAndFourDaysApart()
    {
        Host host = Host.start();
        host.runUntilIdle();
        Account account = SignedInAccount.add(host.app());
        BackendServer.setUpdateHint("http://localhost:18080/download", "2.0");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app());

        // Each entry holds the total number of hint broadcasts seen after that sync; the counts
        // add up because the shadow keeps every broadcast sent since the host started.
        int[] hints = new int[4];
        for (int sync = 0; sync < hints.length; sync++)
        {
            if (sync >= 2)
            {
                // four days pass since the hint was last shown
                long shown = prefs.getLong("update_hint_last_shown", 0);
                // Four days are 4 × 24 × 3600 × 1000 = 345,600,000 ms; moving the stored time back
                // that far takes the place of waiting.
                prefs.edit().putLong("update_hint_last_shown", shown - 4L * 24 * 3600 * 1000).commit();
            }
            // The Boolean value goes through requestSync's Boolean branch and is stored with
            // putBoolean, not as a string.
            SignedInAccount.requestSync(account, "com.sonyericsson.zwooshi.sync.force", true);
            host.runUntilIdle();
            hints[sync] = updateHints(host).size();
        }
        // shown, too soon after, shown again four days later, not a third time
        assertEquals("[1, 1, 2, 2]", Arrays.toString(hints));
        // The second hint, shown four days after the first, carries the server's download URI as
        // well.
        assertEquals("http://localhost:18080/download",
            updateHints(host).get(1).getStringExtra("com.sonyericsson.zwooshi.client_uri"));
    }

    private static List<Intent> updateHints(Host host)
    {
        List<Intent> hints = new ArrayList<Intent>();
        for (Intent sent : shadowOf(host.app()).getBroadcastIntents())
        {
            // Broadcasts are picked by the extra alone, whatever their action.
            if (sent.hasExtra("com.sonyericsson.zwooshi.client_uri"))
            {
                hints.add(sent);
            }
        }
        return hints;
    }

    /** The names of the server's last payload in the order of its DEFAULT "all" ranking. */
    @SuppressWarnings("unchecked")
    static List<String> serverRanking()
    {
        Map<String, Object> payload = BackendServer.lastPayload();
        List<Map<String, Object>> contacts = (List<Map<String, Object>>) payload.get("contacts");
        List<Map<String, Object>> contexts = (List<Map<String, Object>>) payload.get("contexts");
        List<String> names = new ArrayList<String>();
        // The first context's "all" list holds indexes into the contacts array, not contacts, so
        // each index is looked up below.
        for (Object index : (List<Object>) contexts.get(0).get("all"))
        {
            // JSON numbers may come back as any Number type, so intValue is used rather than a
            // cast to Integer.
            Map<String, Object> contact = contacts.get(((Number) index).intValue());
            // A missing first or last name is added as the text "null", which would make the
            // comparison fail visibly.
            names.add(contact.get("firstName") + " " + contact.get("lastName"));
        }
        return names;
    }

    /** The display names of the account's raw contacts, ordered by SYNC1. */
    static List<String> rawContactsBySync1(Host host)
    {
        List<ContentValues> raws = host.phone().rawContacts(SignedInAccount.TYPE);
        // Raw contacts without SYNC1 are not ranked; parseInt would throw on them, so they are
        // removed first.
        raws.removeIf(raw -> raw.getAsString("sync1") == null);
        // The order is numeric, so "10" comes after "9", where a string sort would put it first.
        raws.sort(Comparator.comparingInt(raw -> Integer.parseInt(raw.getAsString("sync1"))));
        List<String> names = new ArrayList<String>();
        for (ContentValues raw : raws)
        {
            names.add(raw.getAsString("display_name"));
        }
        return names;
    }

    /** The names a widget shows, slot by slot, leaving out the slots whose name is hidden. */
    static List<String> shownNames(String widgets, String widget)
    {
        List<String> names = new ArrayList<String>();
        boolean inWidget = false;
        for (String line : widgets.split("\n"))
        {
            // A line not starting with a space opens the next widget's block; the space after the
            // name keeps a widget whose name only begins with the same text from matching.
            if (!line.startsWith(" "))
            {
                inWidget = line.startsWith(widget + " ");
            }
            else if (inWidget && line.startsWith("  slot ") && !line.contains("(name hidden)"))
            {
                // The name lies between ": " and two spaces before "photo", so a line "  slot 1: A
                // B  photo x" gives "A B"; a line with either marker missing makes substring
                // throw.
                names.add(line.substring(line.indexOf(": ") + 2, line.indexOf("  photo ")));
            }
        }
        return names;
    }
}
