/*
 * The contacts manager, opened from the settings screen's manage-contacts entry after a Facebook sign-in
 * and a sync: the synced contacts with their avatars and shown state; unticking a contact leaves it out of the
 * widgets, ticking it again brings it back; a list whose load ends while the screen is paused loads again when
 * it comes back.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountSettingsActivity;
import com.sonyericsson.zwooshi.start.Host;
import com.sonyericsson.zwooshi.start.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Each test signs in with Facebook through User.signInWithFacebook and then drives the manager
 * through Robolectric activity controllers, idling the host between steps.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ContactsManagerActivityTest
{
    @Test
    public void untickedContactLeavesTheWidgetAndComesBack()
    {
        Host host = Host.start();
        host.runUntilIdle();
        // Widgets are added before sign-in so that describeWidgets has content to check after the
        // sync.
        host.addWidgets();
        User.signInWithFacebook(host);
        assertTrue(host.describeWidgets().contains("Erik Lund"));

        PreferenceActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        host.runUntilIdle();
        // The manager is started from the intent that tapping the manage_contacts entry produced,
        // so it gets the same action and extras the settings screen sends.
        Intent manage = User.tap(settings, "manage_contacts");
        ContactsManagerActivity manager =
            Robolectric.buildActivity(ContactsManagerActivity.class, manage).setup().get();
        // Lets the list load finish before the rows are read.
        host.runUntilIdle();
        View erik = row(manager.getListView(), "Erik Lund");
        View anna = row(manager.getListView(), "Anna Berg");
        // Avatars load after the rows are made, so the host idles again before the images are
        // checked.
        host.runUntilIdle();
        // One contact has its own photo while the other keeps the default shared drawable.
        assertNotEquals("Anna's photo", R.drawable.defaultcontact_shared, avatarOf(anna));
        assertEquals(R.drawable.defaultcontact_shared, avatarOf(erik));
        CheckBox shown = (CheckBox) erik.findViewById(R.id.checkbox_hidden);
        // Ticked means shown in the widgets.
        assertTrue(shown.isChecked());

        // Unticking updates the same row view, which is why erik's description can be read without
        // rebuilding the list.
        shown.performClick();
        host.runUntilIdle();
        assertEquals(manager.getString(R.string.manage_contacts_hidden_in_widget),
            ((TextView) erik.findViewById(R.id.text_desc)).getText().toString());
        assertFalse(host.describeWidgets(), host.describeWidgets().contains("Erik Lund"));

        shown.performClick();
        host.runUntilIdle();
        // Ticking again brings the contact back into the widgets.
        assertTrue(host.describeWidgets(), host.describeWidgets().contains("Erik Lund"));
    }

    @Test
    public void listLoadedWhilePausedLoadsAgainOnResume()
    {
        Host host = Host.start();
        host.runUntilIdle();
        User.signInWithFacebook(host);
        List<Runnable> loads = new ArrayList<Runnable>();
        // Queued background loads go into loads instead of running, so the test decides when each
        // load finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<ContactsManagerActivity> manager =
            Robolectric.buildActivity(ContactsManagerActivity.class).setup().pause();
        // The first load finishes while the screen is paused; idling the main looper delivers its
        // result.
        loads.remove(0).run();
        shadowMainLooper().idle();
        // A result delivered while paused is not shown: the list has no adapter.
        assertNull(manager.get().getListAdapter());

        // Resuming queues a second load, the one run next.
        manager.resume();
        loads.remove(0).run();
        shadowMainLooper().idle();
        // The row lookup throws if the contact is missing, so reaching it is the check.
        row(manager.get().getListView(), "Erik Lund");
    }

    private static int avatarOf(View row)
    {
        // Gives the resource id the row's icon drawable was created from, so a photo and the
        // default drawable can be told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds each row fresh through getView with no view to reuse and returns the first whose name
     * matches; AssertionError if none does.
     */
    private static View row(ListView list, String name)
    {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.text_name)).getText().toString()))
            {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

}
