/*
 * Carries one event's category, action, label and numeric value from AnalyticsTracker.trackEvent
 * to AnalyticsHandler as a message object.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.analytics;

/**
 * An Analytics event.
 */
final class AnalyticsEvent {

    /**
     * The category name.
     */
    String category;

    /**
     * The action name.
     */
    String action;

    /**
     * The label name.
     */
    String label;

    /**
     * The length associated with this event.
     */
    int length;

    /**
     * Prints all four fields with the strings quoted, so a null label shows as label='null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Event{");
        sb.append("category='").append(category).append('\'');
        sb.append(", action='").append(action).append('\'');
        sb.append(", label='").append(label).append('\'');
        sb.append(", length=").append(length);
        sb.append('}');
        return sb.toString();
    }
}
