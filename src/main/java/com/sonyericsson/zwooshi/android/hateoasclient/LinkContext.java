/*
 * Describes one node of a link walk for the predicates that decide it: the link itself, the link
 * it was found under, how deep below the starting link it lies, and how many links the walk had
 * collected when the node was judged.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

public final class LinkContext
{
    private final Link link;
    private final Link parent;
    private final long depth;
    private final int collectedCount;

    /**
     * Creates the context of one node.
     *
     * @param link the node being judged
     * @param parent the link the node was found under, or null for the starting link
     * @param depth the number of steps from the starting link, 0 for the starting link itself
     * @param collectedCount the number of links collected so far in the walk
     */
    public LinkContext(Link link, Link parent, long depth, int collectedCount)
    {
        this.link = link;
        this.parent = parent;
        this.depth = depth;
        this.collectedCount = collectedCount;
    }

    /**
     * @return the node being judged
     */
    public Link getLink()
    {
        return link;
    }

    /**
     * @return the number of steps from the starting link, 0 for the starting link itself
     */
    public long getDepth()
    {
        return depth;
    }
}
