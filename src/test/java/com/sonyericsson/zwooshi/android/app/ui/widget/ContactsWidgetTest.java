/*
 * The 1-, 2- and 4-row widgets: the contacts the call log and SMS rank, in each size's slots, with
 * names or photos and the notice overlay; and a tap on a contact: QuickContact for it and, once the
 * contact is gone from the phone, the redraw without it.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ContactsWidgetTest
{
    private static final String FIRST_TIME = "  overlay: The people you call and text most show up here. Tap to close.\n";

    @Test
    public void widgetsShowTheRankedContactsWithNamesOrPhotos()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        host.runUntilIdle();

        // Anna (contact 1) and Maria (3) show photos, so their names hide; starred first, then by score;
        // Johan (older than 30 days) and Karin (no calls or SMS) don't show.
        assertEquals("ContactsWidgetOneRow\n" + FIRST_TIME
            + "  slot 1: (name hidden)  photo 0r1/1\n"
            + "  slot 2: Erik Lund  photo @defaultcontact_shared\n"
            + "  slot 3: (name hidden)  photo 0r3.220i100000000000013/3\n"
            + "ContactsWidgetTwoRows\n" + FIRST_TIME + sixSlots()
            + "ContactsWidgetFourRows\n" + FIRST_TIME + sixSlots(), widgets(host));
    }

    @Test
    public void overlayGoesOnTapAndComesBackForANewVersion()
    {
        Host host = Host.start();
        host.runUntilIdle();
        int[] ids = host.addWidgets();
        host.runUntilIdle();

        shadowOf(AppWidgetManager.getInstance(host.app())).getViewFor(ids[0]).findViewById(R.id.overlay_block)
            .performClick();
        host.runUntilIdle();
        assertTrue(widgets(host), !widgets(host).contains("overlay"));

        // a notice code stored by an older release, below the current one
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putInt("last_notified_version_code", -1)
            .commit();
        host.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setClass(host.app(), ContactsWidgetOneRow.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        host.runUntilIdle();
        assertTrue(widgets(host), widgets(host).startsWith(
            "ContactsWidgetOneRow\n  overlay: The widget has been updated. Tap to close.\n  slot 1"));
    }

    @Test
    public void tapOpensTheContactAndAGoneContactLeavesTheWidgets()
    {
        Host host = Host.start();
        host.runUntilIdle();
        int twoRows = host.addWidgets()[1];
        host.runUntilIdle();

        tapSlot(host, twoRows, 3);
        host.runUntilIdle();
        Intent opened = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, opened.getAction());
        assertEquals("content://com.android.contacts/contacts/lookup/0r2/2", opened.getDataString());
        assertTrue(widgets(host), widgets(host).contains("Erik Lund"));

        host.phone().removeContact(host.phone().contactId("Erik Lund"));
        tapSlot(host, twoRows, 3);
        // the contact-gone check redraws 2 s later, before the contacts watcher's own check (15 s)
        host.runUntilIdle(5000L);
        assertEquals("content://com.android.contacts/contacts/lookup/0r2/2",
            shadowOf(host.app()).getNextStartedActivity().getDataString());
        assertTrue(widgets(host), widgets(host).contains("ContactsWidgetTwoRows\n" + FIRST_TIME
            + "  slot 1: (name hidden)  photo 0r1/1\n"
            + "  slot 2: Eva Holm  photo @defaultcontact_shared\n"
            + "  slot 3: (name hidden)  photo 0r3.220i100000000000013/3\n"
            + "  slot 4: Sofia Lindqvist  photo @defaultcontact_shared\n"
            + "  slot 5: Lars Svensson  photo @defaultcontact_shared\n"));
    }

    private static String sixSlots()
    {
        return "  slot 1: (name hidden)  photo 0r1/1\n"
            + "  slot 2: Eva Holm  photo @defaultcontact_shared\n"
            + "  slot 3: Erik Lund  photo @defaultcontact_shared\n"
            + "  slot 4: (name hidden)  photo 0r3.220i100000000000013/3\n"
            + "  slot 5: Sofia Lindqvist  photo @defaultcontact_shared\n"
            + "  slot 6: Lars Svensson  photo @defaultcontact_shared\n";
    }

    /** What the widgets show, with the widget ids, the image provider's authority and the time stamps left out. */
    private static String widgets(Host host)
    {
        return host.describeWidgets().replaceAll(" \\(widget \\d+\\)", "")
            .replace("content://com.sonyericsson.androidapp.smart.provider.contactimages/", "")
            .replaceAll("\\?ts=\\d+", "");
    }

    private static void tapSlot(Host host, int widget, int slot)
    {
        shadowOf(AppWidgetManager.getInstance(host.app())).getViewFor(widget)
            .findViewById(host.app().getResources().getIdentifier("button_contact_" + slot, "id",
                host.app().getPackageName()))
            .performClick();
    }
}
