/*
 * The app start: SEMCApplication.onCreate through StartupTask, on the Robolectric host; and the start's
 * widgets on an empty phone.
 */
package com.sonyericsson.zwooshi.android.app.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sonyericsson.zwooshi.android.app.backend.api.CrashReporter;
import com.sonyericsson.zwooshi.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartupTest
{
    @Test
    public void onCreateSeedsPreferencesAndRegistersProviders()
    {
        Host host = Host.start();
        // Draining the queued start work first makes the preferences, handler and providers below
        // exist before they are read.
        host.runUntilIdle();
        SEMCApplication app = (SEMCApplication) host.app();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The fallbacks false and -1 make each of these three checks fail when the start did not
        // write its key.
        assertTrue(prefs.getBoolean("check_if_market_is_installed", false));
        assertTrue(prefs.getBoolean("is_market_installed", false));
        assertEquals(1, prefs.getInt("initial_installed_version", -1));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        assertNotNull(app.getAccountProvider("facebook"));
        assertNull("no com.google authenticator on this device", app.getAccountProvider("google"));

        // createAccountProviders builds the map again, so adding the authenticator after the start
        // is enough for it to print as [facebook, google].
        shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
        assertEquals("[facebook, google]", app.createAccountProviders().keySet().toString());
    }

    @Test
    public void emptyPhoneShowsTheNoDataOverlay()
    {
        // The empty-phone.json test resource is found through the class loader, and its file path
        // is handed to the host.
        Host host = Host.start(getClass().getClassLoader().getResource("empty-phone.json").getPath());
        host.runUntilIdle();
        // Widgets are added only after the start has settled, and the second drain lets them draw.
        host.addWidgets();
        host.runUntilIdle();
        String widgets = host.describeWidgets();
        // The widget text must show an overlay line and no contact slot, which is how the no-data
        // state appears.
        assertTrue(widgets, widgets.contains("overlay: "));
        assertTrue(widgets, !widgets.contains("slot "));
    }
}
