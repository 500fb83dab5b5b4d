/*
 * Tests a LinkContext by comparing its link's rel against a collection of wanted rels; a null
 * context fails.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

import java.util.Collection;
import java.util.Collections;
import com.google.common.base.Predicate;

public final class RelPredicate implements Predicate
{
    private final Collection rels;

    public RelPredicate(Collection rels)
    {
        this.rels = rels;
    }

    @Override public final boolean apply(Object o)
    {
        boolean result;
        LinkContext testee = (LinkContext)o;
        if (testee == null)
        {
            result = false;
        }
        else
        {
            // Passes only when every wanted rel equals the link's rel: rel "self" matches ["self"]
            // or [], never ["self", "next"].
            result = Collections.singletonList(testee.getLink().getRel()).containsAll(rels);
        }
        return result;
    }
}
