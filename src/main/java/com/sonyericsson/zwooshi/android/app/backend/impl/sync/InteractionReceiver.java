/*
 * Turns calls and messages into delayed sync checks. When a call ends or an SMS arrives, it sets
 * an alarm that broadcasts the platform's interaction check action back to this receiver after a
 * delay that depends on the sync level, and scheduleCheck lets other code, such as the preference
 * listener with its 15 seconds, set the same alarm. When the check fires, sync level 1 only
 * refreshes the widgets, while other levels refresh them unless the soft sync interval is "0" and
 * then always ask SyncInitiatorService for a sync.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.ui.widget.UpdateWidgetService;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

/**
 * Receives intents for handling contact interactions.
 */
public class InteractionReceiver extends BroadcastReceiver {
    /**
     * Gets the minimum time between interactions and the related sync calls.
     * This returns 3 seconds when the sync level is 1 and 60 seconds otherwise.
     * 
     * @param ctx
     *            The context.
     * @return the minimum time between interactions and the related sync calls.
     */
    private static long getCallCheckDelay(final Context ctx) {
        ZwooshiApplication app = ZwooshiApplication.getInstance(ctx);
        if (app.getDataFacade().getCount() == 1) {
            return 3000;
        } else {
            return 60000;
        }
    }

    public static void scheduleCheck(final Context ctx, final long delayMs) {
        ZwooshiApplication app = ZwooshiApplication.getInstance(ctx);
        AccountProviderInfo apInfo = app.getPlatform().getActions();
        scheduleAlarm(ctx, delayMs, apInfo);
    }

    /**
     * Tells the alarm scheduler to schedule an alarm. This will always replace
     * any previous pending alarm.
     * 
     * @param ctx
     *            The context.
     * @param delayMs
     *            For how long the alarm will wait until it is triggered.
     * @param apInfo
     *            The account information needed to start the Intent.
     */
    private static void scheduleAlarm(final Context ctx, final long delayMs, final AccountProviderInfo apInfo) {
        AlarmManager scheduler = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, InteractionReceiver.class);
        intent.setAction(apInfo.triggerCallLogCheckAction());
        // Request code 0 and the same action give every call the same pending intent, and setting
        // an alarm for a matching pending intent replaces the earlier one. A burst of events
        // therefore pushes the check back instead of adding checks: with a 60 second delay, SMS at
        // 0 s and 30 s lead to one check at 90 s.
        PendingIntent pintent = PendingIntent.getBroadcast(ctx,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME counts time since boot, including sleep, and does not wake the device,
        // so a due check can wait until the device is next awake.
        scheduler.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMs, pintent);
    }

    /**
     * Validates the contacts cache and starts a widget update.
     *
     * @param ctx The application's context.
     */
    private static void startWidgetUpdate(final Context ctx) {
        Intent intent = new Intent(ctx, UpdateWidgetService.class);
        intent.putExtra("clear_contacts_cache", true);
        ctx.startService(intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AccountProviderInfo apInfo = ZwooshiApplication.getInstance(context).getPlatform().getActions();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String state = extras.getString(TelephonyManager.EXTRA_STATE);
                String message = "Received phone state changed (Receiver). State: " + state;
                // Only the idle state, reached when a call ends, schedules a check; ringing and
                // off-hook states do nothing.
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    long delay = getCallCheckDelay(context);
                    String scheduleMessage = "- Call ended. Scheduling call log check in " + delay / 1000 + " seconds.";
                    scheduleAlarm(context, delay, apInfo);
                }
            }
        } else if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            long delay = getCallCheckDelay(context);
            String message = "Received SMS state changed (Receiver). Scheduling SMS log check in " + delay / 1000 + " seconds.";
            scheduleAlarm(context, delay, apInfo);
        } else if (apInfo.triggerCallLogCheckAction().equals(intent.getAction())) {
            ZwooshiApplication app = ZwooshiApplication.getInstance(context);
            if (app.getDataFacade().getCount() == 1) {
                // Update the widgets right away.
                startWidgetUpdate(context);
            } else {
                try {
                    AccountHelper helper = new AccountHelper(context, app.getPlatform().getAccountAuthority());
                    String interval = helper.getUserData("com.sonyericsson.zwooshi.account.softsyncinterval");
                    // A missing interval also passes this test, so widgets are refreshed unless
                    // the stored value is exactly "0".
                    if (!"0".equals(interval)) { //$NON-NLS-1$
                        startWidgetUpdate(context);
                    }
                } catch (AccountNotFoundException e) {
                    Log.w("InteractionReceiver", "Could not get account data. This is not fatal.", e);
                }
                // The sync request sits outside the try, so it runs even when the account data
                // could not be read.
                context.startService(new Intent(context, SyncInitiatorService.class));
            }
        }
    }
}
