/*
 * Contract for link clients: find links by rel, fetch a link's children and post JSON; its
 * predicate constants are shared by every implementation.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

import com.google.common.base.Predicates;

import java.util.Collection;

import org.json.JSONObject;
import com.google.common.base.Predicate;

public interface LinkClient
{
    Predicate rootPredicate = new RootPredicate();

    Predicate acceptAll = Predicates.alwaysTrue();

    Link findLink(String... rel) throws LinkNotFoundException;

    Collection fetchLinks(Link link);

    JSONObject post(Link link, JSONObject jsonData);
}
