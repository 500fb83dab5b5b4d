package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An LRU image map.
 */
final class RecentImageMap extends LinkedHashMap {

    /** A reference to the activity. */
    private ContactsManagerActivity activity;

    /**
     * Creates a new {@link RecentImageMap} instance.
     * @param activity The activity.
     */
    RecentImageMap(final ContactsManagerActivity activity) {
        super(21, 0.75f, true);
        this.activity = activity;
    }

    @Override
    public boolean removeEldestEntry(final Map.Entry eldest) {
        return size() > 20;
    }
};
