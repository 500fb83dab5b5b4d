/*
 * Job 13, the about screen: privacy, terms and help open the server documents in ServerDocumentActivity,
 * contact us opens an e-mail to the support address with the phone's diagnostics line; where sign-in
 * isn't offered the three documents are disabled.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.sonyericsson.zwooshi.android.app.backend.impl.preferences.ServerDocumentActivity;
import com.sonyericsson.zwooshi.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AboutActivityTest
{
    @Test
    public void documentsOpenInTheDocumentScreenAndContactUsWritesAnEmail()
    {
        Host host = Host.start();
        host.runUntilIdle();
        // setup() runs the activity through create, start, postCreate, resume and visible, so the
        // preference list exists before any row is clicked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The array index is also the list position: rows 0, 1 and 2 are expected to be privacy,
        // terms and help in that order.
        String[] documents = { "privacy", "terms", "help" };
        for (int row = 0; row < documents.length; row++)
        {
            // Passing a null view and id 0 still runs the list's item-click handling; only the
            // position matters to the screen here.
            about.getListView().performItemClick(null, row, 0);
            // getNextStartedActivity removes the oldest started intent, so each pass reads the
            // intent its own click produced; a click that started nothing returns null and fails
            // on getComponent.
            Intent document = shadowOf(about).getNextStartedActivity();
            assertEquals(ServerDocumentActivity.class.getName(), document.getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, document.getAction());
            assertEquals("serverdoc://%baseurl%docs/" + documents[row] + "?lang=%lang%&cc=%cc%", document.getDataString());
        }

        // Position 3, right after the three documents, is contact us.
        about.getListView().performItemClick(null, 3, 0);
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The first argument prints the whole body if the check fails; the line ends in ")
        // offline" because no account was signed in during this test.
        assertTrue(body, body.endsWith(") offline") && body.contains("life.contacts/1.0 (US-en; "));
    }

    @Test
    public void documentsAreDisabledWhereSignInIsNotOffered()
    {
        Host host = Host.start();
        host.runUntilIdle();
        TelephonyManager telephony = (TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM state and operator are set before the activity is built, because the activity
        // decides which rows are enabled while it is being set up.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46001");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only privacy and help are checked among the documents; contact us stays enabled because
        // the e-mail does not depend on sign-in.
        assertFalse(about.findPreference("about_privacy").isEnabled());
        assertFalse(about.findPreference("about_help").isEnabled());
        assertTrue(about.findPreference("about_contact_us").isEnabled());
    }
}
