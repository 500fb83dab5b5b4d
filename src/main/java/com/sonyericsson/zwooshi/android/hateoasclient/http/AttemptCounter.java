/*
 * Gives each thread its own counter, starting at 0, for HttpLinkClient's nesting limit.
 */
package com.sonyericsson.zwooshi.android.hateoasclient.http;

final class AttemptCounter extends ThreadLocal
{
    @Override 
    protected final Object initialValue()
    {
        return 0;
    }
}
