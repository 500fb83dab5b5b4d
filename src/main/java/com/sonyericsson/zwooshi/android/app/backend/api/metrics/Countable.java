package com.sonyericsson.zwooshi.android.app.backend.api.metrics;

/**
 * Represents an information item that has a count
 * associated with it.
 *
 */
public interface Countable
{
    /**
     * Get the count stored for this item
     * @return count
     */
    int getCount();
}
