/*
 * Implements AnalyticsApi by posting every request as a message to an AnalyticsThread's handler,
 * so callers never wait on tracking. Each method maps to a code that AnalyticsHandler reads: 2
 * calls, 3 SMS, 4 event, 5 page view, 6 dispatch, 7 end session. The constructor only builds the
 * thread; startAndGetLatch is first called in waitForTracker. If start-up times out or is
 * interrupted, thread becomes null and every method quietly does nothing.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.analytics;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Tracks analytics.
 */
public final class AnalyticsTracker implements AnalyticsApi {

    /**
     * Null after a failed waitForTracker; every public method checks it first.
     */
    private AnalyticsThread thread;

    /**
     * Creates a tracker using a Google Analytics account id.
     *
     * @param gaAccountId
     *            the google analytics account id
     * @param theVersion
     *            the platform version
     * @param theContext
     *            the context
     * @param theLicense
     *            a string representing the license.
     * @param source
     *            a traffic source
     */
    public AnalyticsTracker(final String gaAccountId, final String theVersion,
            final Context theContext, final String theLicense, final TrafficSource source) {
        // This latch, with a count of one, is handed to the thread as its created signal.
        final CountDownLatch latch = new CountDownLatch(1);
        thread =
                new AnalyticsThread(latch, gaAccountId, theVersion, theContext, theLicense,
                        source);
    }

    /**
     * Dispatch events now.
     */
    @Override
    public void dispatch() {
        if (thread != null) {
            // Dispatch needs no payload, so an empty message with code 6 is enough.
            thread.getHandler().sendEmptyMessage(6);
        }
    }

    /**
     * Tracks a page view.
     *
     * @param pageName
     *            the page name
     */
    @Override
    public void trackPageView(final String pageName) {
        if (thread != null) {
            // Code 5 carries the page name as obj; a null name is posted as is.
            final Message pageViewMsg =
                    thread.getHandler().obtainMessage(5,
                            pageName);
            thread.getHandler().sendMessage(pageViewMsg);
        }
    }

    /**
     * Tracks an event.
     *
     * @param category
     *            the category
     * @param action
     *            the action
     * @param label
     *            the label
     * @param length
     *            the length
     */
    @Override
    public void trackEvent(final String category, final String action,
            final String label, final int length) {
        if (thread != null) {
            // The fields are packed into one AnalyticsEvent because a Message holds a single
            // object; it is sent as code 4.
            final AnalyticsEvent event = new AnalyticsEvent();
            event.category = category;
            event.action = action;
            event.label = label;
            event.length = length;

            final Message eventMsg =
                    thread.getHandler().obtainMessage(4, event);
            thread.getHandler().sendMessage(eventMsg);
        }
    }

    /**
     * Tracks a collection of calls.
     *
     * @param calls
     *            a collection of
     *            {@link com.sonyericsson.zwooshi.android.app.backend.impl.model.PairedSyncRecord}
     *            objects.
     */
    @Override
    public void trackCalls(final List calls) {
        // Null or empty lists post nothing. Copying the list means later changes by the caller do
        // not touch the list the handler iterates.
        if (thread != null && calls != null && !calls.isEmpty()) {
            // clone to avoid concurrent modification exceptions
            final List callsClone = new ArrayList(calls);
            final Message calMsg =
                    thread.getHandler().obtainMessage(2,
                            callsClone);
            thread.getHandler().sendMessage(calMsg);
        }
    }

    /**
     * Tracks a sync error.
     */
    @Override
    public void trackSyncError() {
        // A sync error is recorded as a page view of /sync/error, not as an event.
        trackPageView("/sync/error");
    }

    /**
     * Tracks a collection of sms.
     *
     * @param theSms
     *            a collection of
     *            {@link com.sonyericsson.zwooshi.android.app.backend.impl.model.NumberedSyncRecord}
     *            objects.
     */
    @Override
    public void trackSms(final List theSms) {
        // Same rules as trackCalls, posted with code 3.
        if (thread != null && theSms != null && !theSms.isEmpty()) {
            // clone to avoid concurrent modification exceptions
            final List smsClone = new ArrayList(theSms);
            final Message smsMsg =
                    thread.getHandler().obtainMessage(3, smsClone);
            thread.getHandler().sendMessage(smsMsg);
        }
    }

    /**
     * End the analytics session.
     */
    @Override
    public void endSession() {
        if (thread != null) {
            // In the handler, code 7 only clears the session flag.
            thread.getHandler().sendEmptyMessage(7);
        }
    }

    /**
     * Waits for thread to start up.
     */
    public void waitForTracker() {
        // The thread is started here, not in the constructor.
        final CountDownLatch latch = thread.startAndGetLatch();

        try {
            // Waits at most five seconds. On a timeout or an interrupt, thread is set to null,
            // which turns the tracker off.
            final boolean reached = latch.await(5L, TimeUnit.SECONDS);
            if (reached) {
                // ok
            } else {
                Log.e("AnalyticsProcessor", "Waited too long for tracker thread to be created.");
                thread = null;
            }
        } catch (InterruptedException e) {
            Log.e("AnalyticsProcessor", "Interrupted while waiting for tracker thread to be created.", e);
            thread = null;
        }
    }
}
