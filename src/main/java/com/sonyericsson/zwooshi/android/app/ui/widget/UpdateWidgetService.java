/*
 * Turns start requests into messages for one UpdateWidgetWorker thread. In each message, "what"
 * holds either a widget id or a negative command code, and arg1 holds the start id. onCreate
 * starts the worker and waits up to 5 seconds for it, and onStartCommand first checks that the
 * worker's handler exists. It then picks, from the intent, between immediate, delayed (2 s) or
 * filtered updates of the ids gathered from widgetProviders, or commands -5, -4 and -3. onDestroy
 * sends -6. Delayed and immediate updates first remove pending messages with the same "what", so
 * repeated requests for one widget collapse into one.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Service that enqueues widget updates for the {@link UpdateWidgetWorker} thread.
 */
public class UpdateWidgetService extends Service
{
    /**
     * The widget targets whose app widgets are updated by this service.
     */
    protected Map widgetProviders = new HashMap();
    /**
     * Assigned in onCreate; every other method dereferences it and assumes onCreate has run.
     */
    private UpdateWidgetWorker updateThread;

    /**
     * Flattens the app widget ids of every target's widget class into one list. Example: targets
     * holding 2 and 1 widgets give 3 ids. Two targets with the same class would list their ids
     * twice, and no targets give an empty list.
     */
    final List collectWidgetIds()
    {
        List ids = new ArrayList();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (WidgetTarget target : (Collection<WidgetTarget>) widgetProviders.values())
        {
            final int[] widgetIds =
                appWidgetManager.getAppWidgetIds(new ComponentName(this,
                    target.getWidgetClass()));
            for (int i = 0; i < widgetIds.length; i++)
            {
                int id = widgetIds[i];
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Debounces updates: removing pending messages for the id before posting means a burst of
     * requests for widget 7 within one second produces one update 2 seconds after the last
     * request.
     */
    private void enqueueDelayedUpdate(List widgets, int startId)
    {
        for (int widgetID : (List<Integer>) widgets)
        {
            String tag = getClass().getSimpleName();
            String details = ", delayed 2 seconds.";
            String message =
                tag + ": enqueueWidgetsForUpdateDelayed: adding widgetid=" + widgetID + details;
            Handler handler = updateThread.getHandler();
            handler.removeMessages(widgetID); //need to clear any existing enqueued events...
            Message msg = handler.obtainMessage(widgetID, startId, 0);
            handler.sendMessageDelayed(msg, 2000L);
        }
    }

    /**
     * Redraws the given widgets after the usual 2 second delay, keeping the stored start id.
     *
     * @param widgets the app widget ids (Integer) to redraw
     */
    final void updateWidgets(List widgets)
    {
        // Passes start id 0, so the worker sees no real start id for these updates.
        enqueueDelayedUpdate(widgets, 0);
    }

    /**
     * Enqueues only requested ids that currently exist, immediately and without removing pending
     * messages. Example: requested {5, 9} with existing {5, 7} enqueues only 5. A null ids array
     * throws inside the loop, which the caller catches and answers by updating all widgets.
     */
    private void enqueueUpdateIfOurs(int[] ids, int startId)
    {
        List existingWidgets = collectWidgetIds();

        // An empty list means no widget of any target exists, so nothing is enqueued.
        if (existingWidgets.isEmpty())
        {
            Log.w("ZWOOSHI-LOG", "Got request for updating app widgets, but none could be found. It might be that they were removed in the interim.");
        }
        else
        {
            for (int id : (List<Integer>) existingWidgets)
            {
                for (Integer currentId : ids)
                {
                    if (currentId == id)
                    {
                        String tag = getClass().getSimpleName();
                        String message =
                            tag + ": enqueueWidgetsForUpdateIfOurs: adding widgetid=" + currentId;
                        Message msg =
                            updateThread.getHandler().obtainMessage(currentId, startId, 0);
                        updateThread.getHandler().sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means binding is refused; the service is only driven through
        // startService.
        return null;
    }

    /**
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        //find out which widget targets this service updates.
        widgetProviders =
            ZwooshiApplication.getInstance(this).getProviders().findProviders(this, getClass());
        // The latch goes to the worker, and the main thread blocks below for up to 5 seconds for
        // it to count down.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        updateThread = new UpdateWidgetWorker(this, countDownLatch);

        updateThread.start();
        //wait for the update thread to be created.
        try
        {
            boolean success = countDownLatch.await(5L, TimeUnit.SECONDS);
            // On timeout the service stops itself; any start command that still arrives is caught
            // by the hasHandler check in onStartCommand.
            if (!success)
            {
                Log.e("ZWOOSHI-LOG", "Waited too long for widget update thread to be created.");
                stopSelf();
            }
        }
        catch (InterruptedException e)
        {
            Log.e("ZWOOSHI-LOG", "Interrupted while waiting for widget update thread to be created.", e);
            stopSelf();
        }
    }

    /**
     * Only posts the stop command -6 when a handler exists, and does not wait for the worker to
     * finish.
     */
    @Override
    public void onDestroy()
    {
        //ask the other thread to stop as soon as possible
        if (updateThread.hasHandler())
        {
            updateThread.getHandler().sendMessage(
                updateThread.getHandler().obtainMessage(-6));
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Without a handler no message can be posted, so the service stops itself and asks for the
        // intent to be redelivered on a restart.
        if (!updateThread.hasHandler())
        {
            Log.w("ZWOOSHI-LOG", "No update thread present. Shutting down service.");
            stopSelf();
            //no point in doing anything more, thread has been killed for some reason.
            return START_REDELIVER_INTENT;
        }
        if (intent != null)
        {
            //Check if the user has read the updates notification. 
            if (intent.getBooleanExtra("com.sonyericsson.zwooshi.notification_read", false))
            {
                try
                {
                    // A non-numeric resource value is only logged; the immediate widget update
                    // below still runs.
                    int versionCode = Integer.parseInt(getString(R.string.new_notification_version_code));
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    // commit writes synchronously and returns false on failure, which is only
                    // logged.
                    if (!pref.edit().putInt("last_notified_version_code", versionCode).commit())
                    {
                        Log.w("ZWOOSHI-LOG", "Could not write last notified version code setting to shared preferences.");
                    }
                }
                catch (NumberFormatException e)
                {
                    Log.w("ZWOOSHI-LOG", "Error when getting version code.", e);
                }
                //Update all widgets immediately.
                List<Integer> watchedWidgets = collectWidgetIds();
                // Same removal of pending messages as enqueueDelayedUpdate, but sent with no
                // delay.
                for (int id : watchedWidgets)
                {
                    String tag = getClass().getSimpleName();
                    String details = " immediately.";
                    String message =
                        tag + ": enqueueWidgetsForUpdateImmediately: adding widgetid=" + id + details;
                    Handler handler = updateThread.getHandler();
                    handler.removeMessages(id); //need to clear any existing enqueued events...
                    Message msg = handler.obtainMessage(id, startId, 0);
                    handler.sendMessage(msg);
                }
            }
            else
            {
                // A plain if, not part of the chain below, so a cache clear (-5) can be followed
                // in the same call by -4, -3 or a widget update.
                if (intent.getBooleanExtra("clear_contacts_cache", false))
                {
                    // -5: the contacts cache was cleared
                    Message msg =
                        updateThread.getHandler().obtainMessage(-5, startId, 0);
                    updateThread.getHandler().sendMessage(msg);
                }
                // Go-offline is sent as -4 immediately, before any widget-specific handling.
                if (ZwooshiApplication.getInstance(this).getPlatform().getActions().goOfflineAction().equals(intent.getAction()))
                {
                    // -4: account removed (go offline), processed without delay
                    Message msg =
                        updateThread.getHandler().obtainMessage(-4, startId, 0);
                    updateThread.getHandler().sendMessage(msg);
                }
                else if ("com.sonyericsson.zwooshi.UPDATE_WIDGETS_IF_CONTACT_IS_GONE".equals(intent.getAction()))
                {
                    // -3: find a replacement if the contact is gone
                    Uri lookupUri = intent.getData();
                    // Command -3 carries the contact's lookup URI as a string under
                    // "contact_lookup_uri" in the message data.
                    Message msg =
                        updateThread.getHandler().obtainMessage(-3, startId, 0);
                    Bundle data = new Bundle();
                    data.putString("contact_lookup_uri", lookupUri.toString());
                    msg.setData(data);
                    updateThread.getHandler().sendMessage(msg);
                }
                else if (intent.hasExtra("widget_ids"))
                {
                    try
                    {
                        // Ids from the extra are filtered against the existing widgets before
                        // being enqueued.
                        int[] ids = intent.getIntArrayExtra("widget_ids");

                        //verify that any requested ids are ours, and then add to the
                        //update queue
                        enqueueUpdateIfOurs(ids, startId);
                    }
                    catch (Exception ex)
                    {
                        //something about extracting the extras failed, update all widgets instead.
                        Log.w("ZWOOSHI-LOG", "Error when extracting widget ids from the intent. Updating them all, just to be safe.", ex);
                        // Any failure while reading or filtering the ids falls back to a delayed
                        // update of every widget.
                        enqueueDelayedUpdate(collectWidgetIds(), startId);
                    }
                }
                else
                {
                    // An intent with no recognised extra or action still triggers a delayed update
                    // of all widgets.
                    enqueueDelayedUpdate(collectWidgetIds(), startId);
                }
            }
        }
        else
        {
            // With START_STICKY the system can restart the service with a null intent, which lands
            // here and posts nothing.
            Log.w("ZWOOSHI-LOG", "Widget service was started with null-intent.");
        }
        //we want to keep the service alive, so it will restart if killed.
        return START_STICKY;
    }
}
