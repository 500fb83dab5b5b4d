/*
 * Walks a link graph from a bookmark link and keeps a registry of callback handlers per class.
 * findLink starts at a link and runs collectLinks with a rel filter and the shared rootPredicate,
 * then returns the first link collected; fetchLinks, supplied by a subclass, yields each node's
 * children. register and visit share handlersByType, so visit reaches only handlers stored earlier
 * under the same class.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

import com.google.common.collect.Collections2;

import org.apache.commons.lang3.StringUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.google.common.base.Predicate;

public abstract class AbstractLinkClient implements LinkClient
{
    /**
     * Fixed at construction with rel "bookmark"; the default start for findLink(String...).
     */
    private Link bookmark;
    /**
     * Maps a Class to a HashSet of handlers; handlersFor creates the entries on first use.
     */
    private Map handlersByType = new HashMap();

    public AbstractLinkClient(URI startingPoint)
    {
        bookmark = new Link(startingPoint, "bookmark");
    }

    public final Link getBookmark()
    {
        return bookmark;
    }

    public final Link findLink(Link parent, String... rels) throws LinkNotFoundException
    {
        List relList = Arrays.asList(rels);
        // Descent is decided by rootPredicate, which accepts a context only at depth 0.
        Predicate descendFilter = rootPredicate;
        RelPredicate visitFilter = new RelPredicate(relList);
        // LinkedHashSet keeps discovery order, so the first hit is returned, and it skips a link
        // already collected with the same URI and rel.
        Collection result = new LinkedHashSet();
        collectLinks(result, parent, visitFilter, descendFilter, null, 0L);
        Iterator iterator = result.iterator();
        if (!iterator.hasNext())
        {
            // An empty result becomes this checked exception rather than a null return.
            throw new LinkNotFoundException("No link found with rels: " + StringUtils.join(relList, " "));
        }
        return (Link)iterator.next();
    }

    @Override
    public Link findLink(String... rels) throws LinkNotFoundException
    {
        return findLink(bookmark, rels);
    }

    public final void register(Handleable handler, Class... handlerClasses)
    {
        for (Class handlerClass : handlerClasses)
        {
            Set handlersForClass = handlersFor(handlerClass);
            handlersForClass.add(handler);
        }
    }

    private Set handlersFor(Class handlerClass)
    {
        Set result;
        if (handlersByType.containsKey(handlerClass))
        {
             result = (Set)handlersByType.get(handlerClass);
        }
        else
        {
            result = new HashSet();
            // A lookup for an unknown class stores a new empty set, so a call to visit also leaves
            // an entry behind.
            handlersByType.put(handlerClass, result);
        }
        return result;
    }

    public final void visit(Class handlerClass, Visitor visitor)
    {
        Set handlersForClass = handlersFor(handlerClass);
        for (Handleable handler : (Set<Handleable>)handlersForClass)
        {
            visitor.handle(handler);
        }
    }

    // Adds links accepted by visitFilter and descends into children while descendFilter accepts them.
    private void collectLinks(Collection result, Link node, Predicate visitFilter, Predicate descendFilter, Link parent, long depth)
    {
        LinkContext info = new LinkContext(node, parent, depth, result.size());
        if (visitFilter.apply(info))
        {
            result.add(node);
            // Rebuilt after the add so that descendFilter sees the updated collected count.
            info = new LinkContext(node, parent, depth, result.size());
        }
        if (descendFilter.apply(info))
        {
            Collection links = fetchLinks(node);
            // Children come from fetchLinks, one request per descended node, and all of them are
            // walked: visitFilter and descendFilter judge each child at depth + 1 in the call below.
            for (Link link : (Collection<Link>)Collections2.filter(links, acceptAll))
            {
                collectLinks(result, link, visitFilter, descendFilter, node, depth + 1);
            }
        }
    }
}
