/*
 * Accepts a LinkContext only at depth 0, the starting node of a walk.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

final class RootPredicate implements com.google.a.c.e
{
    @Override
    public final boolean a(Object link)
    {
        return ((LinkContext)link).getDepth() == 0;
    }
}
