/*
 * Stand-in for the old Google Analytics tracker under its obfuscated name. It sends nothing: each
 * call (set-up, session start, custom variable, page view, event, dispatch, session stop) is only
 * written to the log with the tag ZWOOSHI-LOG.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics tracker stand-in that only logs.
 */
public final class l {

    private static final String TAG = "ZWOOSHI-LOG";

    private static l instance;

    private l() {
    }

    /**
     * The shared tracker (getInstance).
     *
     * @return the tracker
     */
    public static synchronized l a() {
        if (instance == null) {
            instance = new l();
        }
        return instance;
    }

    /**
     * The set-up call made right after a(); only logged.
     */
    public void e() {
        Log.i(TAG, "Analytics stand-in: tracker set up");
    }

    /**
     * Starts a session for an account (startNewSession); only logged.
     *
     * @param accountId the analytics account id
     * @param context the context
     */
    public void a(final String accountId, final Context context) {
        Log.i(TAG, "Analytics stand-in: session start, account " + accountId);
    }

    /**
     * Sets a custom variable (setCustomVar); only logged.
     *
     * @param index the slot
     * @param name the name
     * @param value the value
     */
    public void a(final int index, final String name, final String value) {
        Log.i(TAG, "Analytics stand-in: custom variable " + index + " " + name + "=" + value);
    }

    /**
     * Tracks an event (trackEvent); only logged.
     *
     * @param category the category
     * @param action the action
     * @param label the label
     * @param value the value
     */
    public void a(final String category, final String action, final String label, final int value) {
        Log.i(TAG, "Analytics stand-in: event " + category + " / " + action + " / " + label + " / " + value);
    }

    /**
     * Tracks a page view (trackPageView); only logged.
     *
     * @param page the page
     */
    public void a(final String page) {
        Log.i(TAG, "Analytics stand-in: page view " + page);
    }

    /**
     * Sends the queued hits (dispatch); the stand-in sends nothing and only logs.
     */
    public void b() {
        Log.i(TAG, "Analytics stand-in: dispatch (nothing sent)");
    }

    /**
     * Stops the session (stopSession); only logged.
     */
    public void d() {
        Log.i(TAG, "Analytics stand-in: session stop");
    }
}
