/*
 * Turns a test on contexts into a test on the children of one parent during collectLinks, sharing
 * that walk's live result collection.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

import java.util.Collection;
import com.google.common.base.Predicate;

final class ChildPredicate implements Predicate
{
    private AbstractLinkClient client;
    private Predicate delegate;
    private Link parent;
    private long depth;
    private Collection collected;

    ChildPredicate(AbstractLinkClient client, Predicate delegate, Link parent, long depth, Collection collected)
    {
        this.client = client;
        this.delegate = delegate;
        this.parent = parent;
        this.depth = depth;
        this.collected = collected;
    }

    @Override
    public final boolean apply(Object link)
    {
        // Each child is judged at depth + 1, using the collected count as it stands when the call
        // is made.
        return delegate.apply(new LinkContext((Link)link, parent, depth + 1, collected.size()));
    }
}
