/*
 * Copies the items of a list that satisfy the predicate's a method into a new ArrayList, keeping
 * their order.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.util;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

public final class ListFilter
{
    public static List filter(final List pList, final Predicate pPredicate)
    {
        List aReturn;

        // A null list yields null rather than an empty list.
        if (pList == null)
        {
            aReturn = null;
        }
        else
        {
            aReturn = new ArrayList();

            for (final Object aItem : pList)
            {
                if (pPredicate.apply(aItem))
                {
                    aReturn.add(aItem);
                }
            }
        }

        return aReturn;
    }
}
