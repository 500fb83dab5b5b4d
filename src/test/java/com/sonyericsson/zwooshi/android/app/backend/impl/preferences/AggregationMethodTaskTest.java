/*
 * The aggregation method's other branch: changed before any sync result is stored (signed in, not yet
 * synced), it asks for a sync, which brings the server's rankings.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountSettingsActivity;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.LoginFacebookActivity;
import com.sonyericsson.zwooshi.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import standin.server.BackendServer;

/**
 * Drives the aggregation method preference through AccountSettingsActivity while signed in with no
 * sync stored, and checks the server for a sync.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AggregationMethodTaskTest
{
    @Test
    public void withoutASyncResultItAsksForASync()
    {
        Host host = Host.start();
        // Startup work must finish before sign-in, so the sign-in works on a settled app.
        host.runUntilIdle();
        // Setting up the login activity signs in; the idle run after it finishes that work.
        Robolectric.buildActivity(LoginFacebookActivity.class).setup();
        host.runUntilIdle();
        // Signed in, yet no sync has reached the server.
        assertNull(BackendServer.lastSync());

        // The new value is set on the screen's ListPreference, so it goes through the same path as
        // a user's choice.
        PreferenceActivity screen = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        ((ListPreference) screen.findPreference("aggregation_method")).setValue("calls");
        host.runUntilIdle();
        // The change alone led to a sync reaching the server.
        assertNotNull(BackendServer.lastSync());
    }
}
