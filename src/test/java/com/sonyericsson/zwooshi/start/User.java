/*
 * What a user does on the device in the tests: signs in with Facebook from the app's sign-in screen (the
 * platform then tells the app that the accounts changed), and taps an entry of a settings screen.
 */
package com.sonyericsson.zwooshi.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.LoginFacebookActivity;

import org.robolectric.Robolectric;

public final class User
{
    private User()
    {
    }

    /**
     * Signs in with Facebook and lets the app register the new account, as the platform's accounts-changed
     * broadcast makes it.
     *
     * @param host the device
     */
    public static void signInWithFacebook(Host host)
    {
        Robolectric.buildActivity(LoginFacebookActivity.class).setup();
        host.runUntilIdle();
        host.accountsChanged();
        host.runUntilIdle();
    }

    /**
     * Taps the entry of the key as the list does.
     *
     * @param screen the settings screen
     * @param key the entry's key
     * @return the activity the tap started, if any
     */
    public static Intent tap(PreferenceActivity screen, String key)
    {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++)
        {
            if (rows.getItem(i) == screen.findPreference(key))
            {
                root.onItemClick(screen.getListView(), null, i, rows.getItemId(i));
            }
        }
        return shadowOf(screen.getApplication()).getNextStartedActivity();
    }
}
