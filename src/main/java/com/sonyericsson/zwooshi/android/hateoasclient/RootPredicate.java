/*
 * Accepts a LinkContext only at depth 0, the starting node of a walk.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

import com.google.common.base.Predicate;
final class RootPredicate implements Predicate
{
    @Override
    public final boolean apply(Object link)
    {
        return ((LinkContext)link).getDepth() == 0;
    }
}
