/*
 * Schedules the repeating hard sync alarm that starts SyncInitiatorService with the platform's
 * hard sync action, marked with an interval cause and a force flag. On any broadcast it receives
 * it reschedules, but only when an account exists, using the interval stored in the account's user
 * data or one day by default. Every call builds the same pending intent, so each schedule replaces
 * the previous alarm.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import org.apache.commons.lang3.math.NumberUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

/**
 * Handles booting tasks.
 */
public class Booter extends BroadcastReceiver {
    /**
     * Default interval (one full day) in minutes.
     */
    private static final int DEFAULT_HARD_SYNC_INTERVAL = 1440;

    public static void scheduleHardSyncFromAccount(final Context ctx) {
        AccountHelper helper = new AccountHelper(ctx);
        // Without an account, or when the account's user data cannot be read, the one-day default
        // is kept.
        int interval = DEFAULT_HARD_SYNC_INTERVAL;
        if (helper.hasAccount()) {
            try {
                String str = helper.getUserData("com.sonyericsson.zwooshi.account.hardsyncinterval");
                interval = NumberUtils.toInt(str, DEFAULT_HARD_SYNC_INTERVAL);
            } catch (AccountNotFoundException e) {
                // Keep the default interval.
            }
        }
        scheduleHardSync(ctx, interval, false);
    }

    /**
     * Schedules a hard sync meaning the whole sync process will be executed
     * @param ctx The context.
     * @param interval The interval between hard sync requests in minutes.
     * @param forceHard If true, any pending hard sync alarm is cancelled first.
     */
    public static void scheduleHardSync(final Context ctx, final int interval, final boolean forceHard) {
        AlarmManager scheduler = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (scheduler != null) {
            ZwooshiApplication app = ZwooshiApplication.getInstance(ctx);
            AccountProviderInfo apInfo = app.getPlatform().getActions();
            Intent intent = new Intent(ctx, SyncInitiatorService.class);
            intent.setAction(apInfo.hardSyncAction());
            intent.putExtra("com.sonyericsson.zwooshi.sync.cause", "interval"); //$NON-NLS-1$
            intent.putExtra("com.sonyericsson.zwooshi.sync.force", true);
            PendingIntent pintent = PendingIntent.getService(
                    ctx, 0, intent, forceHard ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            // With forceHard the existing pending intent is replaced and alarms matching it are
            // cancelled before anything new is set.
            if (forceHard) {
                scheduler.cancel(pintent);
            }
            // An interval of zero or less sets no alarm, so a forced call with such an interval
            // only cancels. The long factor keeps large intervals from overflowing int; the
            // default 1440 minutes gives 86,400,000 ms for both the first delay and the repeat.
            if (interval > 0) {
                scheduler.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval * 60000L,
                        interval * 60000L, pintent);
                String message = "Registered hard sync in " + interval + " minutes.";
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (new AccountHelper(context).hasAccount()) {
            scheduleHardSyncFromAccount(context);
        }
    }
}
