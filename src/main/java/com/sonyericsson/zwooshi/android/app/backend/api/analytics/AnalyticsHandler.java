/*
 * Handles the messages that AnalyticsTracker queues and turns them into calls on the shared
 * thread's gaTracker. The message's what code picks the work. Code 1 stops the looper, and codes 6
 * and 7 are handled without a session. Every other code first makes sure a session is started,
 * recording the current network type, and then tracks a page view (5), an event (4), a call list
 * (2) or an SMS list (3). Session, network and device state all live in AnalyticsThread fields.
 * Any RuntimeException is logged, so one bad message does not stop later ones.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.analytics;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.NumberedSyncRecord;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.PairedSyncRecord;

import java.util.Date;
import java.util.List;

/**
 * A handler for Google Analytics.
 */
final class AnalyticsHandler extends Handler {

    /**
     * Shared with AnalyticsThread: the handler reads its configuration and writes sessionStarted
     * and networkType back into it.
     */
    private AnalyticsThread thread;

    /**
     * @param theThread
     *            the analytics thread
     */
    AnalyticsHandler(final AnalyticsThread theThread) {
        thread = theThread;
    }

    /**
     * Runs before every event and page view, so each hit carries the device model, version,
     * license and the latest network type. The slots 2 to 5 and the one-letter keys are passed to
     * gaTracker.setCustomVar as they stand.
     */
    private void setCustomVars() {
        final String message =
                "Setting custom vars mod:" + thread.deviceModel + " ver: " + thread.version
                        + " lic: " + thread.license + " net:" + thread.networkType;
        thread.gaTracker.setCustomVar(2, "m", thread.deviceModel);
        thread.gaTracker.setCustomVar(3, "v", thread.version);
        thread.gaTracker.setCustomVar(4, "l", thread.license);
        thread.gaTracker.setCustomVar(5, "n", thread.networkType);
    }

    /**
     * Tracks an event, also inserting custom settings.
     *
     * @param category
     *            the category
     * @param action
     *            the action
     * @param label
     *            the label
     * @param length
     *            the length (numeric)
     */
    private void trackEvent(final String category, final String action, final String label,
            final int length) {
        // Custom variables are set again on each event, so a networkType recomputed after a
        // session restart is picked up.
        setCustomVars();

        final String message =
                "Tracking event with category: " + category + " action: " + action + " label: "
                        + label + " length:" + length;
        thread.gaTracker.trackEvent(category, action, label, length);
    }

    /**
     * Only records dated after the cutoff whose getNumber is 1 (incoming) or 2 (outgoing) become
     * SMS events. Each uses the source as label and the label text length as the value.
     */
    private void trackSms(final List theSmses) {
        // 86400000 ms is 24 hours. For example, at now = 100000000 the cutoff is 13600000, and a
        // record at exactly the cutoff is skipped because the test is strictly greater.
        final long penultimateDay = System.currentTimeMillis() - 86400000L;
        for (final NumberedSyncRecord sms : (List<NumberedSyncRecord>) theSmses) {
            final Date date = sms.getDate();
            final long smsTime = date.getTime();
            // only incoming (1) and outgoing (2) messages of the last day
            if (smsTime > penultimateDay
                    && (sms.getType() == 1 || sms.getType() == 2)) {
                final String direction =
                        sms.getType() == 1 ? "INCOMING"
                                : "OUTGOING";
                final String message =
                        "Tracking sms event with origination: " + sms.getSource();
                // A null label or date throws here. The catch in handleMessage takes it, so the
                // rest of this list is not tracked.
                trackEvent("SMS", direction, sms.getSource(), sms
                        .getBody().length());
            }
        }
    }

    @Override
    public void handleMessage(final Message msg) {
        try {
            // 1: shutdown, 6: dispatch, 7: end session
            if (msg.what == 1) {
                // Code 1 calls d() on the tracker and then quits this looper, so no messages are
                // handled after it.
                thread.gaTracker.stopSession();
                Looper.myLooper().quit();
            } else if (msg.what == 6) {
                try {
                    // Dispatch failures are logged here and never reach the outer catch.
                    thread.gaTracker.dispatch();
                } catch (RuntimeException e) {
                    Log.w("AnalyticsProcessor",
                            "Error when dispatching to Google Analytics.", e);
                }
            } else if (msg.what == 7) {
                try {
                    // Ending a session only clears the flag. The next trackable message starts a
                    // new session and recomputes networkType.
                    thread.sessionStarted = false;
                } catch (RuntimeException e) {
                    Log.w("AnalyticsProcessor",
                            "Error when stopping Google Analytics session.", e);
                }
            } else {
                // If starting fails, sessionStarted stays false and the next message tries again;
                // the tracking below still runs.
                if (!thread.sessionStarted) {
                    try {
                        // This default is kept when there is no active network, or when it is
                        // neither available nor connecting.
                        thread.networkType = "UNAVAILABLE";
                        final ConnectivityManager connMgr =
                                (ConnectivityManager) thread.context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                        if (activeNetwork != null) {
                            if (activeNetwork.isAvailable()
                                    || activeNetwork.isConnectedOrConnecting()) {
                                // Wi-Fi is reported as WIFI; any other active type is described by
                                // the mobile operator.
                                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                                    thread.networkType = "WIFI";
                                } else {
                                    final TelephonyManager telephMgr =
                                            (TelephonyManager) thread.context
                                                    .getSystemService(Context.TELEPHONY_SERVICE);
                                    thread.networkType = telephMgr.getNetworkOperatorName();
                                    // When StringUtils.isEmpty accepts the operator name, UNKNOWN is used.
                                    // Otherwise the upper-cased name is passed through StringUtils helpers
                                    // with ' ' and '_'.
                                    if (StringUtils.isEmpty(thread.networkType)) {
                                        thread.networkType = "UNKNOWN";
                                    } else {
                                        thread.networkType =
                                                StringUtils.replaceChars(
                                                        StringUtils.trim(thread.networkType
                                                                .toUpperCase()), ' ', '_');
                                    }
                                    thread.networkType =
                                            StringUtils.left(thread.networkType,
                                                    12);
                                    // getNetworkOperator gives the numeric operator code. When it
                                    // is present it is appended after "__", for example UNKNOWN__
                                    // followed by that code.
                                    final String operator =
                                            telephMgr.getNetworkOperator();
                                    if (operator != null) {
                                        thread.networkType =
                                                thread.networkType
                                                        + "__"
                                                        + operator;
                                    }
                                }
                            }
                        }
                        // sessionStarted is set only after this start call returns normally.
                        thread.gaTracker.startNewSession(thread.accountId, thread.context);
                        thread.sessionStarted = true;
                        final String message =
                                "Started analytics session with version: " + thread.version
                                        + ", license: " + thread.license + ","
                                        + " network: " + thread.networkType;
                    } catch (RuntimeException e) {
                        Log.w("AnalyticsProcessor",
                                "Error when starting analytics session.", e);
                    }
                }
                // Codes 1, 6 and 7 never reach this switch. An unknown code only triggers the
                // session start above.
                switch (msg.what) {
                    // page view
                    case 5:
                        // obj is the page name posted by AnalyticsTracker.trackPageView.
                        final String view = (String) msg.obj;
                        setCustomVars();
                        thread.gaTracker.trackPageView(view);
                        String trafficCount = null;
                        // add traffic count
                        if (thread.trafficSource != null) {
                            final TrafficCount traffic = thread.trafficSource.getTraffic();
                            if (traffic != null) {
                                // Sent and received are added as ints. For example, 1200 sent and
                                // 800 received gives a TRAFFIC/BYTES event with value 2000 and an
                                // empty label. A null count throws and is caught below, and a sum
                                // above Integer.MAX_VALUE wraps.
                                final int sum =
                                        traffic.getSent().intValue()
                                                + traffic.getReceived().intValue();
                                trafficCount = Integer.toString(sum);
                                trackEvent("TRAFFIC",
                                        "BYTES", "", sum);
                            }
                        }
                        if (trafficCount != null) {
                            final String message =
                                    "Tracking page view: " + view + " with " + trafficCount
                                            + " bytes sent and received.";
                        } else {
                            final String message = "Tracking page view: " + view;
                        }
                        break;
                    // event
                    case 4:
                        // obj is the AnalyticsEvent built by AnalyticsTracker.trackEvent.
                        final AnalyticsEvent event = (AnalyticsEvent) msg.obj;
                        trackEvent(event.category, event.action, event.label, event.length);
                        break;
                    // calls
                    case 2:
                        final List theCalls = (List) msg.obj;
                        // Uses the same one-day cutoff as trackSms. Calls use getType for
                        // direction and getDuration as the event value.
                        final long penultimateDay =
                                System.currentTimeMillis() - 86400000L;
                        for (final PairedSyncRecord call : (List<PairedSyncRecord>) theCalls) {
                            final Date cdate = call.getDate();
                            final long ctime = cdate.getTime();
                            // only incoming (1) and outgoing (2) calls of the last day
                            if (ctime > penultimateDay
                                    && (call.getType() == 1 || call
                                            .getType() == 2)) {
                                final String direction =
                                        call.getType() == 1 ? "INCOMING"
                                                : "OUTGOING";
                                final String message =
                                        "Tracking call event with origination: "
                                                + call.getSource();
                                trackEvent("CALLS", direction,
                                        call.getSource(), call.getDuration());
                            }
                        }
                        break;
                    // sms
                    case 3:
                        trackSms((List) msg.obj);
                        break;
                    default:
                }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from the session start or tracking is logged and the handler
            // returns, ready for the next message.
            Log.e("AnalyticsProcessor", "Error when handling analytics.", e);
        }
    }
}
