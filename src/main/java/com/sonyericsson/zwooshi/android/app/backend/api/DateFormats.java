/*
 * Holds a shared list of shown contact field keys, and hands out per-caller copies of a GMT
 * timestamp format in the "yyyy-MM-dd'T'HH:mm:ss" pattern.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A class that offers some good date formats.
 */
public final class DateFormats {

    /**
     * The keys of the contact fields that are shown.
     */
     public static final List shownContactKeys = Arrays.asList(new String[] {
        "show_contact_name"
    });

     /**
     * This format is not always thread-safe, use {@link #getIsoFormat()}
     * instead.
     */
    private static final SimpleDateFormat isoFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    static {
        // The zone is set once here, and the clones made by getIsoFormat inherit GMT.
        isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * @return A format "yyyy-MM-dd'T'HH:mm:ss" that must not be modified
     */
    public static final DateFormat getIsoFormat() {
        // SimpleDateFormat keeps mutable parse state, so each caller gets its own clone and does
        // not share that state with other threads.
        return (DateFormat)isoFormat.clone();
    }
}
