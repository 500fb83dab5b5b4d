/*
 * Holds a target URI and a relation name that the clients pass around as search nodes and as
 * request targets. Either part may be null, and equals and hashCode compare both together, so a
 * LinkedHashSet of links keeps only one link per URI and rel pair.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

import java.io.Serializable;
import java.net.URI;

public class Link implements Serializable
{
    private URI uri;
    private String rel;

    public Link(URI uri, String rel)
    {
        this.uri = uri;
        this.rel = rel;
    }

    public final URI getUri()
    {
        return uri;
    }

    public final String getRel()
    {
        return rel;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = true;
        if (this != o)
        {
            if (o == null || getClass() != o.getClass())
            {
                result = false;
            }
            else
            {
                Link link = (Link)o;
                // Null-aware comparison: two links with null URIs count as equal here, and rel is
                // compared only once the URIs match.
                if (uri != null ? !uri.equals(link.uri) : link.uri != null)
                {
                    result = false;
                }
                else
                {
                    if (rel != null ? !rel.equals(link.rel) : link.rel != null)
                    {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (rel != null ? rel.hashCode() : 0);
        return result;
    }
}
