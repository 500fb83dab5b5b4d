/*
 * Keeps a four-hour history of message texts and reports whether a text was seen within 15 seconds
 * of a given time. add stamps the text with the current time, appends it and drops entries older
 * than four hours. isDuplicate scans what remains, so stale entries stay until the next add.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.throttle;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public final class Throttler
{
    /**
     * Time in milliseconds a message is subject to throttling.
     */
    private final long windowMillis = TimeUnit.HOURS.toMillis(4);

    /**
     * The period in milliseconds before and after a message within which comparable messages are detected.
     */
    private final long toleranceMillis = TimeUnit.SECONDS.toMillis(15);

    private Queue<ThrottleEntry> entries = new LinkedList<ThrottleEntry>();

    public final void add(final String pText)
    {
        final Date aTimestamp = new Date();

        final ThrottleEntry aEntry = new ThrottleEntry(pText, aTimestamp);

        entries.add(aEntry);

        final Date aDateLimit = new Date(new Date().getTime() - windowMillis);
        
        // The entry just added is newer than the limit, so pruning stops before the queue empties
        // and peek never yields null here.
        while (entries.peek().getTimestamp().before(aDateLimit))
        {
            entries.poll();
        }
    }

    public final boolean isDuplicate(final String pText, final Date pTimestamp)
    {
        boolean isDuplicate = false;

        for (final ThrottleEntry aEntry : entries)
        {
            final String aEntryText = aEntry.getText();

            // The time gap must be strictly below 15,000 ms: an entry 14,999 ms away matches, one
            // exactly 15,000 ms away does not.
            if (StringUtils.equals(pText, aEntryText)
                    && Math.abs(pTimestamp.getTime() - aEntry.getTimestamp().getTime()) < toleranceMillis)
            {
                isDuplicate = true;

                break;
            }
        }

        return isDuplicate;
    }
}
