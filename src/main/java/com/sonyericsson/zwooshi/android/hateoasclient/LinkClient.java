/*
 * Contract for link clients: find links by rel, fetch a link's children and post JSON; its
 * predicate constants are shared by every implementation.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

import com.google.a.c.m;

import java.util.Collection;

import org.json.JSONObject;

public interface LinkClient
{
    com.google.a.c.e rootPredicate = new RootPredicate();

    com.google.a.c.e acceptAll = m.a();

    Link findLink(String... rel) throws LinkNotFoundException;

    Collection fetchLinks(Link link);

    JSONObject post(Link link, JSONObject jsonData);
}
