/*
 * Job 5, the contacts provider: /all?max=N gives the ranked contacts and /clear_cache makes it rank again;
 * then its branches: the permissions it requires, the short page padded with starred contacts, an empty list
 * not kept, the list on disk that a new process serves for 15 minutes, and the signed-in list: the server's
 * order with the scores of calls and SMS since the last sync added, hidden contacts left out.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.androidapp.smart.app.backend.impl.contact.SEMCContactsProvider;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactsSync;
import com.sonyericsson.zwooshi.start.Host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Every test builds its own Host through Host.start and reads SEMCContactsProvider through that
 * host's content resolver, so each test's expectations rest only on the phone data that Host.start
 * was given.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ContactsProviderTest
{
    /**
     * Authority under which the provider answers; uri() prefixes each path with it, and
     * registering SEMCContactsProvider under it again puts a new provider instance in place of the
     * old one.
     */
    private static final String AUTHORITY = "com.sonyericsson.androidapp.smart.provider.contacts";
    /**
     * Phone number that calls() adds call-log entries for; its contact is not among the first four
     * results until those calls are counted.
     */
    private static final String KARIN = "+46708901208";

    @Test
    public void allGivesTheRankedContactsAndClearCacheRanksAgain()
    {
        Host host = Host.start();
        // Without max the whole ranked list comes back, six names for this phone.
        assertEquals("[Anna Berg, Eva Holm, Erik Lund, Maria Nilsson, Sofia Lindqvist, Lars Svensson]",
            names(host, "all"));
        Cursor four = host.app().getContentResolver().query(uri("all?max=4"), null, null, null, null);
        assertEquals(15, four.getColumnCount());
        four.moveToFirst();
        // The photo URI carries a ts query parameter whose digits vary from run to run, so the
        // regex strips it before the rest is compared exactly.
        assertEquals("content://com.sonyericsson.androidapp.smart.provider.contactimages/0r1/1",
            four.getString(four.getColumnIndexOrThrow("photo_uri")).replaceAll("\\?ts=\\d+", ""));
        four.close();
        // The second name of the unbounded list is missing from this page, so max changes which
        // contacts rank and does not just cut the longer list.
        assertEquals("[Anna Berg, Erik Lund, Maria Nilsson, Sofia Lindqvist]", names(host, "all?max=4"));

        // Adds three calls to KARIN's number, one minute apart, ending now.
        calls(host, KARIN, 3);
        // Same four names as before: the ranking computed before the calls is served again.
        assertEquals("[Anna Berg, Erik Lund, Maria Nilsson, Sofia Lindqvist]", names(host, "all?max=4"));
        // clear_cache gives no cursor (null), so it is queried here directly rather than through
        // names(), which would fail on a null cursor.
        assertNull(host.app().getContentResolver().query(uri("clear_cache"), null, null, null, null));
        // With the cached ranking dropped, the three new calls lift the contact behind KARIN into
        // the first four.
        assertEquals("[Anna Berg, Erik Lund, Karin Dahl, Maria Nilsson]", names(host, "all?max=4"));
    }

    @Test
    public void queryNeedsReadContactsAndReadSms()
    {
        Host host = Host.start();
        shadowOf(host.app()).denyPermissions(Manifest.permission.READ_SMS);
        assertRefused(host);
        // READ_SMS is granted again before READ_CONTACTS is denied, so the second refusal can only
        // come from the missing READ_CONTACTS.
        shadowOf(host.app()).grantPermissions(Manifest.permission.READ_SMS);
        shadowOf(host.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertRefused(host);
    }

    @Test
    public void shortPageIsPaddedWithStarredContactsAfterTheRankedOnes() throws IOException
    {
        // Three contacts: one starred, one with a single call of type 1 made five minutes ago, and
        // one with neither.
        Host host = Host.start(phone("{\"contacts\": ["
            + "{\"given\": \"Stina\", \"family\": \"Ek\", \"starred\": true, \"phones\": [{\"number\": \"+46701110001\"}]},"
            + "{\"given\": \"Bo\", \"family\": \"Ek\", \"phones\": [{\"number\": \"+46701110002\"}]},"
            + "{\"given\": \"Nils\", \"family\": \"Ek\", \"phones\": [{\"number\": \"+46701110003\"}]}],"
            + "\"calls\": [{\"number\": \"+46701110002\", \"type\": 1, \"minutesAgo\": 5}]}"));
        // Only the called contact ranks, and it fills a page of one alone, so no starred contact
        // is added.
        assertEquals("[Bo Ek]", names(host, "all?max=1"));
        // A page of three has room, so the starred contact follows the ranked one; the third
        // contact, neither called nor starred, is not added even though the page stays short.
        assertEquals("[Bo Ek, Stina Ek]", names(host, "all?max=3"));
    }

    @Test
    public void emptyListIsNotKept() throws IOException
    {
        Host host = Host.start(phone("{\"contacts\": ["
            + "{\"given\": \"Nils\", \"family\": \"Ek\", \"phones\": [{\"number\": \"+46701110003\"}]}]}"));
        // No contact has any calls, so nothing ranks and the result is empty.
        assertEquals("[]", names(host, "all"));
        calls(host, "+46701110003", 1);
        // Had the empty result been kept, this query would still give "[]" without a clear_cache;
        // the single new call shows up at once instead.
        assertEquals("[Nils Ek]", names(host, "all"));
    }

    @Test
    public void aNewProcessServesTheListOnDiskForFifteenMinutes()
    {
        Host host = Host.start();
        // This first ranking is the one the provider stores in the cache directory.
        assertEquals("[Anna Berg, Erik Lund]", names(host, "all?max=2"));
        calls(host, KARIN, 5);

        // A new provider instance under the same authority has no ranking in memory, so the list
        // it serves here must come from the stored file.
        Robolectric.setupContentProvider(SEMCContactsProvider.class, AUTHORITY);
        // The five new calls do not show: the list from disk is served as it was.
        assertEquals("[Anna Berg, Erik Lund]", names(host, "all?max=2"));

        // Each file in the cache directory whose name starts with "contactscursor-" holds a stored
        // list.
        for (File stored : host.app().getCacheDir().listFiles((dir, name) -> name.startsWith("contactscursor-")))
        {
            // Moves each file's modification time back by 16 * 60 * 1000 = 960000 ms, one minute
            // past the 15-minute window.
            stored.setLastModified(stored.lastModified() - 16 * 60 * 1000L);
        }
        Robolectric.setupContentProvider(SEMCContactsProvider.class, AUTHORITY);
        // The stored list is now too old, so the new instance ranks again and KARIN's contact,
        // with five calls, takes the second place.
        assertEquals("[Anna Berg, Karin Dahl]", names(host, "all?max=2"));
    }

    @Test
    public void signedInTheServersOrderTakesTheRecentScoresAndLeavesHiddenOut()
    {
        Host host = Host.start();
        ZwooshiApplication app = ZwooshiApplication.getInstance(host.app());
        Account account = new Account("sam", "com.sonyericsson.androidapp.smart.federated.account");
        shadowOf(AccountManager.get(host.app())).addAccount(account);
        app.getAccountProvider("facebook").login(host.app(), account, new AccessToken(100000000000001L, "token"));
        // Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259200000, subtracted from now.
        String threeDaysAgo = Long.toString(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L);
        AccountManager.get(host.app()).setUserData(account, "last_synced_sms_date", threeDaysAgo);
        AccountManager.get(host.app()).setUserData(account, "last_synced_call_date", threeDaysAgo);

        // the server's ranking as a sync stores it: Eva (order 0, score 10), Sofia (1, 9, hidden), Anna (2, 8)
        ContactsSync sync = new ContactsSync(host.app(), app.getPlatform().getAccountAuthority(), app.getBusyCounter(),
            app.getPlatform().getUris());
        // Operations queued on the batch are applied only by flush() below, so without it none of
        // the three contacts would reach the provider.
        OperationBatch batch = new OperationBatch(host.app().getContentResolver(), app.getBusyCounter());
        String[][] ranked = { { "360r6", "Eva", "Holm", "+46705678905" }, { "0r8", "Sofia", "Lindqvist", "+46727890107" },
            { "0r1", "Anna", "Berg", "+46701234501" } };
        for (int order = 0; order < ranked.length; order++)
        {
            // Arguments per row: remote id 100 + order, the row's id string, the name, one phone
            // with count 1, an empty list, false, and hidden only for order 1; then order and a
            // score of 10 - order, giving 10, 9 and 8.
            sync.createContact(account, batch, new RemoteContact(100L + order, ranked[order][0],
                new ContactName(ranked[order][1], ranked[order][2], null, ranked[order][1] + " " + ranked[order][2]),
                Arrays.asList(new NamedCount(ranked[order][3], 1)), new ArrayList<Object>(), false, order == 1),
                order, 10f - order);
        }
        batch.flush();

        // Anna's calls and SMS of the last three days lift her over Eva; Erik, Maria and Lars follow by score
        assertEquals("[Anna Berg, Eva Holm, Erik Lund, Maria Nilsson, Lars Svensson]", names(host, "all?max=6"));
    }

    /**
     * Passes only when the query throws SecurityException; any returned value, even null, makes it
     * fail.
     */
    private static void assertRefused(Host host)
    {
        try
        {
            host.app().getContentResolver().query(uri("all"), null, null, null, null);
            fail("query without the permission");
        }
        catch (SecurityException expected)
        {
            // refused
        }
    }

    private static void calls(Host host, String number, int count)
    {
        for (int i = 0; i < count; i++)
        {
            // Adds a call of type 1 for number at now, now minus one minute, and so on back; a
            // count of 0 adds nothing.
            host.phone().addCall(number, 1, System.currentTimeMillis() - i * 60000L);
        }
    }

    /**
     * Collects display_name from every row in cursor order and returns the list's toString, for
     * example "[A, B]", or "[]" for no rows.
     */
    private static String names(Host host, String path)
    {
        List<String> names = new ArrayList<String>();
        Cursor cursor = host.app().getContentResolver().query(uri(path), null, null, null, null);
        while (cursor.moveToNext())
        {
            names.add(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        }
        cursor.close();
        return names.toString();
    }

    private static Uri uri(String path)
    {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /**
     * Writes the JSON as UTF-8 to a temporary file that is deleted when the JVM exits, and returns
     * its path for Host.start.
     */
    private static String phone(String json) throws IOException
    {
        File file = File.createTempFile("phone", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
