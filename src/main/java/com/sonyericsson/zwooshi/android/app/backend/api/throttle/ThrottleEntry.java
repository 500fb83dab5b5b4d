/*
 * Pairs a message text with the moment it was recorded, keeping them as the first and second
 * values of DualObjectHolder for Throttler's history.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.throttle;

import com.sonyericsson.zwooshi.support.DualObjectHolder;

import java.util.Date;

final class ThrottleEntry
        extends DualObjectHolder<String /*= text*/, Date /*= timestamp*/>
{
    protected ThrottleEntry(final String pText, final Date pTimestamp)
    {
        super(pText, pTimestamp);
    }

    public final String getText()
    {
        return first;
    }

    public final Date getTimestamp()
    {
        return second;
    }
}
