/*
 * Android service that starts a worker thread, watches the contacts table and screen-off
 * broadcasts, and drives the worker by posting numbered messages to the worker's Handler. The
 * receiver and observer are registered only if the worker becomes ready in time, after which
 * message 1 is posted at once and message 0 after 15 seconds. On destroy, message -1 is scheduled
 * thirty seconds out, and a later ACTION_USER_PRESENT start removes it. The action_shutdown action
 * stops the service.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This is a service that watches the contacts for edits and passes work to a worker thread.
 */
public class ContactsEditedService extends Service {

    private ContactsSyncWorker syncThread;

    private ScreenOffReceiver screenOffReceiver;

    private ContactsChangeObserver contactObserver;
    
    /**
     * Created when the service object is constructed and bound to that thread's looper; it is
     * given to the contacts observer, not used for the worker.
     */
    private final Handler handler = new ServiceMessageHandler(this);

    /**
     * Sets up a message to be sent to the worker thread's {@link Handler} at the specified point
     * in the future.
     *
     * @param what the "what" argument for the {@link android.os.Message}
     * @param delayInMilliseconds the number of milliseconds from now to schedule sending of the
     *            message
     */
    final void scheduleMessage(int what, int delayInMilliseconds) {
        // Removing any pending message with the same what first keeps at most one queued per what,
        // so repeated calls push it later: calling with (0, 15000) at t=0 and again at t=5 s
        // delivers a single message at t=20 s. Without a worker handler the call does nothing.
        if (syncThread.hasHandler()) {
            Handler handler = syncThread.getHandler();
            handler.removeMessages(what);
            handler.sendEmptyMessageDelayed(what, delayInMilliseconds);
        }
    }

    /**
     * Runs when the contacts changed while the app was not busy: (re)schedules the worker's check
     * of changed contacts 15 seconds out, so a burst of changes leads to one check.
     *
     * @param service the service whose worker checks
     */
    static void runScheduledSync(ContactsEditedService service) {
        service.scheduleMessage(0, 15000);
    }

    private boolean startWorkerThread() {
        boolean success = true;

        ZwooshiApplication.getInstance(this);
        ContactJsonCache cache = ZwooshiApplication.getInstance(this).getContactJsonCache();
        // The service thread blocks on this latch for at most 5 seconds after starting the worker;
        // a timeout or an interrupt stops the service and returns false.
        CountDownLatch startLatch = new CountDownLatch(1);
        syncThread = new ContactsSyncWorker(this, startLatch, cache);
        syncThread.start();

        try {
            boolean workerStarted = startLatch.await(5L, TimeUnit.SECONDS);
            if (!workerStarted) {
                Log.e("ZWOOSHI-LOG", "Waited too long for " + ContactsSyncWorker.class.getSimpleName()
                        + " thread to be created.");
                stopSelf();
                success = false;
            }
        } catch (InterruptedException e) {
            Log.e("ZWOOSHI-LOG", "Interrupted while waiting for " + ContactsSyncWorker.class.getSimpleName()
                    + " thread to be created.", e);
            stopSelf();
            success = false;
        }
        return success;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // On failure nothing is registered, which is why onDestroy null-checks both fields before
        // unregistering.
        if (startWorkerThread()) {
            if (screenOffReceiver == null) {
                screenOffReceiver = new ScreenOffReceiver(this);
            }

            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

            if (contactObserver == null) {
                contactObserver = new ContactsChangeObserver(handler, ZwooshiApplication.getInstance(this).getBusyCounter());
            }
            
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
                    contactObserver);
            String message = ContactsEditedService.class.getSimpleName()
                    + ".onCreate(): Will wait 15 seconds before starting to work.";
            if (syncThread.hasHandler()) {
                Handler handler = syncThread.getHandler();
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
            scheduleMessage(0, 15000);
        }
    }

    @Override
    public void onDestroy() {
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }

        if (contactObserver != null) {
            getContentResolver().unregisterContentObserver(contactObserver);
        }
        // Posted after the receiver and observer are gone; the 30 second delay leaves a window in
        // which a user-present start can still cancel it.
        scheduleMessage(-1, 30000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int returnStatus = START_STICKY;

        // A sticky restart can deliver a null intent; that yields a null action and keeps
        // START_STICKY.
        String action = intent == null ? null : intent.getAction();
        if ("action_shutdown".equals(action)) {
            stopSelf();
            // Not sticky, so the system does not recreate the service after this requested stop.
            returnStatus = START_NOT_STICKY;
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            String message = ContactsEditedService.class.getSimpleName() + ": User is present.";
            if (syncThread.hasHandler()) {
                Handler handler = syncThread.getHandler();
                handler.removeMessages(-1);
            }
        }

        return returnStatus;
    }
}
