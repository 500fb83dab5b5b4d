/*
 * Stand-in for the old Google Analytics tracker. It sends nothing: each
 * call (set-up, session start, custom variable, page view, event, dispatch, session stop) is only
 * written to the log with the tag ZWOOSHI-LOG.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics tracker stand-in that only logs.
 */
public final class GoogleAnalyticsTracker {

    private static final String TAG = "ZWOOSHI-LOG";

    private static GoogleAnalyticsTracker instance;

    private GoogleAnalyticsTracker() {
    }

    /**
     * The shared tracker.
     *
     * @return the tracker
     */
    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    /**
     * The set-up call made right after getInstance(); only logged.
     */
    public void setUp() {
        Log.i(TAG, "Analytics stand-in: tracker set up");
    }

    /**
     * Starts a session for an account; only logged.
     *
     * @param accountId the analytics account id
     * @param context the context
     */
    public void startNewSession(final String accountId, final Context context) {
        Log.i(TAG, "Analytics stand-in: session start, account " + accountId);
    }

    /**
     * Sets a custom variable; only logged.
     *
     * @param index the slot
     * @param name the name
     * @param value the value
     */
    public void setCustomVar(final int index, final String name, final String value) {
        Log.i(TAG, "Analytics stand-in: custom variable " + index + " " + name + "=" + value);
    }

    /**
     * Tracks an event; only logged.
     *
     * @param category the category
     * @param action the action
     * @param label the label
     * @param value the value
     */
    public void trackEvent(final String category, final String action, final String label, final int value) {
        Log.i(TAG, "Analytics stand-in: event " + category + " / " + action + " / " + label + " / " + value);
    }

    /**
     * Tracks a page view; only logged.
     *
     * @param page the page
     */
    public void trackPageView(final String page) {
        Log.i(TAG, "Analytics stand-in: page view " + page);
    }

    /**
     * Sends the queued hits; the stand-in sends nothing and only logs.
     */
    public void dispatch() {
        Log.i(TAG, "Analytics stand-in: dispatch (nothing sent)");
    }

    /**
     * Stops the session; only logged.
     */
    public void stopSession() {
        Log.i(TAG, "Analytics stand-in: session stop");
    }
}
