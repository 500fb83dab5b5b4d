/*
 * Analytics: the registration after a Facebook sign-in and a later forced sync track their page views, the
 * widget events and dispatches through the app's tracker thread, and each reaches the analytics stand-in (which
 * logs them).
 */
package com.sonyericsson.zwooshi.android.app.backend.api.analytics;

import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.os.Bundle;

import com.sonyericsson.zwooshi.start.Host;
import com.sonyericsson.zwooshi.start.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AnalyticsTrackerTest
{
    @Test
    public void syncHitsReachTheTracker()
    {
        Host host = Host.start();
        host.runUntilIdle();
        host.addWidgets();
        User.signInWithFacebook(host);
        // The force flag in the extras makes this a forced sync, run for the first account, the
        // one the sign-in added.
        Bundle forced = new Bundle();
        forced.putBoolean("com.sonyericsson.zwooshi.sync.force", true);
        host.sync(AccountManager.get(host.app()).getAccounts()[0], forced);
        // Draining after the sync lets the hits the tracker logs reach the log before it is read.
        host.runUntilIdle();

        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZWOOSHI-LOG"))
        {
            if (item.msg.startsWith("Analytics stand-in: "))
            {
                hits.add(item.msg.substring("Analytics stand-in: ".length()));
            }
        }
        // contains keeps the checks free of hit order and of extra hits, and the whole list is the
        // failure message.
        assertTrue(hits.toString(), hits.contains("page view /account/create"));
        assertTrue(hits.toString(), hits.contains("page view /sync/active"));
        // The event's parts are joined by ' / ', so its empty part shows as two spaces between
        // slashes.
        assertTrue(hits.toString(), hits.contains("event WIDGETS / 4x1 /  / 1"));
        assertTrue(hits.toString(), hits.contains("dispatch (nothing sent)"));
    }
}
