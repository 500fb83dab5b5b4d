/*
 * Job 10's Booter: BOOT_COMPLETED with an account schedules the repeating hard sync alarm (the account's
 * interval, a day by default), and the alarm's SyncInitiatorService start leads to a sync.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.zwooshi.start.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.server.BackendServer;

/**
 * Runs under Robolectric: the boot broadcast is sent to the host, the scheduled alarm is read
 * through ShadowAlarmManager, and the backend server's last sync shows whether a sync happened.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BooterTest
{
    @Test
    public void bootSchedulesTheHardSyncThatSyncs()
    {
        Host host = Host.start();
        host.runUntilIdle();
        // Adds the signed-in account that the boot handling needs before it schedules anything.
        SignedInAccount.add(host.app());

        host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.runUntilIdle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm hardSync = alarms.peekNextScheduledAlarm();
        // RTC, without wakeup, fires at wall-clock time.
        assertEquals(AlarmManager.RTC, hardSync.getType());
        // 1440 minutes × 60000 ms = 86400000 ms, one day.
        assertEquals(1440L * 60000L, hardSync.getIntervalMs());
        Intent start = shadowOf(hardSync.operation).getSavedIntent();
        assertEquals(SyncInitiatorService.class.getName(), start.getComponent().getClassName());
        // The start intent tells SyncInitiatorService that the interval caused it.
        assertEquals("interval", start.getStringExtra("com.sonyericsson.zwooshi.sync.cause"));
        // Scheduling alone sends no sync.
        assertNull(BackendServer.lastSync());

        // Firing sends the alarm's saved intent, which starts SyncInitiatorService.
        alarms.fireAlarm(hardSync);
        host.runUntilIdle();
        // A stored last sync with its calls list shows that the alarm's start led to a sync
        // reaching the server.
        assertEquals(23, ((List<?>) BackendServer.lastSync().get("calls")).size());
    }
}
