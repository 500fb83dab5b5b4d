/*
 * Pairs a sent and a received byte count in a DualObjectHolder. The getters cast its first and
 * second slots back to Integer, and either may be null.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.analytics;

import com.sonyericsson.zwooshi.support.DualObjectHolder;

/**
 * Represents a traffic count.
 */
public final class TrafficCount extends DualObjectHolder {

    /**
     * @param sent the number of bytes sent
     * @param received the number of bytes received
     */
    public TrafficCount(final Integer sent, final Integer received) {
        super(sent, received);
    }

    public Integer getSent() {
        return (Integer) first;
    }

    public Integer getReceived() {
        return (Integer) second;
    }
}
