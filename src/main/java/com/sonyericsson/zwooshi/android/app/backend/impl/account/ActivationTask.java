/*
 * Records that an account provider was activated, as a page view in the app's analytics tracker,
 * off the UI thread. The provider key is read from the "remote_account_provider" extra of the
 * given intent and becomes the path "/activation/<key>"; the tracker is then dispatched. A missing
 * extra gives the path "/activation/null" through string concatenation.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.content.Intent;
import android.os.AsyncTask;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi;

/**
 * Async task to add activation event to analytics.
 */
final class ActivationTask extends AsyncTask {
    private AccountLoginActivity activity;
    private Intent intent;

    /**
     * Constructor.
     * @param activity The activity.
     * @param intent The intent.
     */
    ActivationTask(final AccountLoginActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    protected Void doInBackground(final Object[] params) {
        String providerKey = intent.getStringExtra("remote_account_provider");

        AnalyticsApi tracker = ZwooshiApplication.getInstance(activity).getAnalyticsTracker();

        tracker.trackPageView("/activation/" + providerKey);
        tracker.dispatch();
        return null;
    }
}
