/*
 * Holds the configuration and the changing session state that AnalyticsHandler uses, and creates
 * that handler. The constructor fields are fixed. gaTracker and deviceModel are filled in
 * onLooperReady, while sessionStarted and networkType are rewritten by the handler as sessions
 * start and end.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.analytics;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sonyericsson.zwooshi.support.LooperThread;

import java.util.concurrent.CountDownLatch;

/**
 * The thread that handles processing analytics events.
 */
final class AnalyticsThread extends LooperThread {

    /**
     * These fields are package-private so AnalyticsHandler reads them directly through its thread
     * reference.
     */
    final String accountId;
    final String version;
    final Context context;
    final String license;
    final TrafficSource trafficSource;

    GoogleAnalyticsTracker gaTracker;

    /**
     * False until the handler starts a session; code 7 resets it.
     */
    boolean sessionStarted = false;
    String networkType;
    String deviceModel;

    /**
     * @param createdSignal
     *            the signal to be called when created properly
     * @param gaAccountId
     *            the google analytics account id
     * @param theVersion
     *            the platform version
     * @param theContext
     *            the context
     * @param theLicense
     *            the license text
     * @param source
     *            the traffic source
     */
    public AnalyticsThread(final CountDownLatch createdSignal, final String gaAccountId,
            final String theVersion, final Context theContext, final String theLicense,
            final TrafficSource source) {
        super(createdSignal);
        accountId = gaAccountId;
        // The version is passed through StringUtils.removeEnd with "-SNAPSHOT" before it is stored.
        version = StringUtils.removeEnd(theVersion, "-SNAPSHOT");
        context = theContext;
        license = theLicense;
        trafficSource = source;
    }

    @Override
    protected Handler createHandler() {
        // The handler gets this thread, so it shares the fields above.
        return new AnalyticsHandler(this);
    }

    @Override
    protected void onLooperReady() {
        gaTracker = GoogleAnalyticsTracker.getInstance();
        gaTracker.setUp();
        // Manufacturer and model are joined with "/" and passed through StringUtils helpers with ' ', '_'
        // and 24; the result is sent as custom variable m.
        deviceModel =
                StringUtils.left(
                        StringUtils.replaceChars(
                                StringUtils.upperCase(Build.MANUFACTURER + "/" + Build.MODEL),
                                ' ', '_'), 24);

    }
}
