/*
 * Crash reports: the app installs CrashReporter as the default handler at start; an exception
 * that escapes a thread is posted to the backend replacement's crash report endpoint when an account
 * and a network exist, and is handed on to the handler that was the default before either way.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sonyericsson.zwooshi.start.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import standin.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CrashReporterTest
{
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> handedOn = new ArrayList<Throwable>();
    private Host host;

    @Before
    public void startWithThePlatformsHandler()
    {
        // The platform always has a default handler before the app starts; the reporter chains to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        host = Host.start();
        host.runUntilIdle();
    }

    @After
    public void restoreHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtExceptionIsReported() throws Exception
    {
        addAccount();
        crash(new IllegalStateException("boom"));
        List<Map<String, Object>> reports = BackendServer.crashReports();
        assertEquals(1, reports.size());
        assertEquals("boom", reports.get(0).get("message"));
        assertTrue(reports.get(0).toString(),
            ((String) reports.get(0).get("stacktrace")).startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(reports.get(0).toString(),
            ((String) reports.get(0).get("date")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, handedOn.size());
    }

    @Test
    public void noReportWithoutAnAccountOrANetwork() throws Exception
    {
        crash(new IllegalStateException("no account"));
        addAccount();
        shadowOf((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        crash(new IllegalStateException("no network"));
        assertEquals(0, BackendServer.crashReports().size());
        assertEquals(2, handedOn.size());
    }

    private void addAccount()
    {
        AccountManager.get(host.app()).addAccountExplicitly(
            new Account("Anna", "com.sonyericsson.androidapp.smart.federated.account"), null, null);
    }

    private static void crash(RuntimeException e) throws InterruptedException
    {
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        thread.join();
    }
}
