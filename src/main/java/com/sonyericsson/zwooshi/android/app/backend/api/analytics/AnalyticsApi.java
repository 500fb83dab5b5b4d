package com.sonyericsson.zwooshi.android.app.backend.api.analytics;

import java.util.List;

/**
 * Describes functionality for tracking analytics. Must be implemented in a non-blocking way.
 */
public interface AnalyticsApi {

    /**
     * Dispatch events now.
     */
    void dispatch();

    /**
     * Tracks a page view.
     *
     * @param pageName
     *            the page name
     */
    void trackPageView(String pageName);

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
    void trackEvent(String category, String action, String label, int length);

    /**
     * Tracks a collection of calls.
     *
     * @param calls
     *            a collection of
     *            {@link com.sonyericsson.zwooshi.android.app.backend.impl.model.PairedSyncRecord}
     *            objects.
     */
    void trackCalls(List calls);

    /**
     * Tracks a sync error.
     */
    void trackSyncError();

    /**
     * Tracks a collection of sms.
     *
     * @param theSms
     *            a collection of
     *            {@link com.sonyericsson.zwooshi.android.app.backend.impl.model.NumberedSyncRecord}
     *            objects.
     */
    void trackSms(List theSms);

    /**
     * End the analytics session.
     */
    void endSession();
}
