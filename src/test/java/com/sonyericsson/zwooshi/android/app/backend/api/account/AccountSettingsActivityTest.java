/*
 * The settings screen, opened after a Facebook sign-in, the registration and its sync with the backend
 * replacement: the manage-contacts entry (also as the online status and the contacts change), manage account,
 * check for updates (removed without a market, the market's details page with one), the aggregation method
 * re-ordering the widgets to the server's SMS and calls rankings, show contact name redrawing the widgets, and
 * the e-mail setting reaching the server on the next sync.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.LoginFacebookActivity;
import com.sonyericsson.zwooshi.android.app.ui.widget.UpdateWidgetService;
import com.sonyericsson.zwooshi.start.Host;
import com.sonyericsson.zwooshi.start.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemClock;

import standin.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountSettingsActivityTest
{
    @Test
    public void settingsReorderRedrawAndReachTheServer()
    {
        // The settings-phone.json resource seeds the phone whose data lead to the widget orders
        // checked below.
        Host host = Host.start(getClass().getClassLoader().getResource("settings-phone.json").getPath());
        Account account = signInAndSync(host);
        // setup drives the activity through create, start and resume, and the drain after it lets
        // work the screen starts finish before its entries are read.
        PreferenceActivity screen = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        host.runUntilIdle();

        Preference manageContacts = screen.findPreference("manage_contacts");
        // After a full sign-in and sync the contacts are there, so the entry is on with its normal
        // description, unlike in the next test.
        assertTrue(manageContacts.isEnabled());
        assertEquals(screen.getString(R.string.manage_contacts_description), manageContacts.getSummary());
        assertNull("no market on this device", screen.findPreference("check_updates"));
        // User.tap returns the intent the tap started, and manage account opens the platform's
        // sync settings for the signed-in account.
        Intent manageAccount = User.tap(screen, "manage_account");
        assertEquals("android.settings.ACCOUNT_SYNC_SETTINGS", manageAccount.getAction());
        assertEquals(account, manageAccount.getParcelableExtra("account"));

        ListPreference method = (ListPreference) screen.findPreference("aggregation_method");
        // Each new value needs a drain before the widget is read; Bea Both leads in both orders
        // while Tina Texter and Carl Caller swap places between sms and calls.
        method.setValue("sms");
        host.runUntilIdle();
        assertEquals("[Bea Both, Tina Texter, Carl Caller]", firstWidget(host).toString());
        method.setValue("calls");
        host.runUntilIdle();
        assertEquals("[Bea Both, Carl Caller, Tina Texter]", firstWidget(host).toString());

        User.tap(screen, "show_contact_name");
        // peekNextStartedService looks at the started service without removing it, and resolving
        // the intent through the package manager checks which service it reaches.
        Intent redraw = shadowOf(host.app()).peekNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(),
            host.app().getPackageManager().resolveService(redraw, 0).serviceInfo.name);

        User.tap(screen, "usersetting_send_email_on_missed_interaction");
        // Moving the clock 15 seconds brings the sync that the change schedules due, so the drain
        // runs it and the server holds the value as the string true.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        host.runUntilIdle();
        assertEquals("true", BackendServer.userSettings(BackendServer.accountIds().get(0))
            .get("send_email_on_missed_interaction"));
    }

    @Test
    public void manageContactsFollowsTheOnlineStatusAndTheContacts()
    {
        Host host = Host.start();
        host.runUntilIdle();
        // Unlike signInAndSync, this test builds the login screen directly and sends the
        // accounts-changed notice only later, so the screen first opens while the contacts are
        // still awaited.
        Robolectric.buildActivity(LoginFacebookActivity.class).setup();
        host.runUntilIdle();
        PreferenceActivity screen = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        host.runUntilIdle();
        Preference manageContacts = screen.findPreference("manage_contacts");
        assertFalse(manageContacts.isEnabled());
        assertEquals(screen.getString(R.string.manage_contacts_description_getting_from_server),
            manageContacts.getSummary());

        // The notice lets the app register and sync, and the same Preference object then reads
        // enabled, so the screen updates it in place.
        host.accountsChanged();
        host.runUntilIdle();
        assertTrue(manageContacts.isEnabled());
        assertEquals(screen.getString(R.string.manage_contacts_description), manageContacts.getSummary());
    }

    @Test
    public void checkForUpdatesOpensTheMarketWhenItIsThere()
    {
        Host host = Host.start();
        // A market package, com.android.vending, with one Store activity is installed on the
        // shadow package manager.
        PackageInfo market = new PackageInfo();
        market.packageName = "com.android.vending";
        ActivityInfo store = new ActivityInfo();
        store.packageName = market.packageName;
        store.name = "Store";
        market.activities = new ActivityInfo[] { store };
        shadowOf(host.app().getPackageManager()).installPackage(market);
        // The market search URL is also made to resolve to that activity; with both in place the
        // check_updates entry stays on the screen for the tap below.
        ResolveInfo search = new ResolveInfo();
        search.activityInfo = store;
        shadowOf(host.app().getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_VIEW, Uri.parse(host.app().getString(R.string.url_market_search))), search);
        signInAndSync(host);
        PreferenceActivity screen = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        host.runUntilIdle();

        Intent details = User.tap(screen, "check_updates");
        // The tap opens the market's details page for this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + host.app().getPackageName()), details.getData());
    }

    /**
     * Adds the widgets and signs in with Facebook through the app's login screen; the platform's accounts-changed
     * broadcast then has the app register with the server and sync.
     */
    private static Account signInAndSync(Host host)
    {
        // Drains the start first, so the widgets are added to a settled app before the sign-in.
        host.runUntilIdle();
        host.addWidgets();
        User.signInWithFacebook(host);
        // The first account the AccountManager lists is taken as the signed-in one.
        return AccountManager.get(host.app()).getAccounts()[0];
    }


    /** The names the 1-row widget shows, slot by slot. */
    private static List<String> firstWidget(Host host)
    {
        // Each widget block starts at a line with no leading space, and the lookahead splits
        // before such lines without dropping them; for text A, newline, an indented slot line,
        // newline, B, element 0 is A together with its slot line.
        String first = host.describeWidgets().split("\n(?=\\S)")[0];
        List<String> names = new ArrayList<String>();
        // The lazy group ends at the first two spaces before photo, so names with single spaces
        // stay whole: slot 0: Bea Both  photo gives Bea Both.
        Matcher slot = Pattern.compile("slot \\d+: (.*?)  photo").matcher(first);
        while (slot.find())
        {
            names.add(slot.group(1));
        }
        return names;
    }
}
