package com.sonyericsson.zwooshi.android.app.backend.api.analytics;

/**
 * An interface for traffic.
 */
public interface TrafficSource {

    /**
     * @return the traffic object representing the current traffic count
     */
    TrafficCount getTraffic();
}
