/*
 * Base for resources reached through a named link. The constructor resolves the link once through
 * the client and keeps both for subclasses. A failed lookup propagates as LinkNotFoundException,
 * so an instance is never created without a resolved link.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.json;

import com.sonyericsson.zwooshi.android.hateoasclient.Link;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkClient;

public abstract class AbstractLinkResource {
  protected final LinkClient client;
  protected final Link link;

  protected AbstractLinkResource(LinkClient client, String rel)
    throws LinkNotFoundException {
    this.client = client;
    String startMessage = "Start lookup for link '" + rel + "'.";
    this.link = client.findLink(rel);
    String endMessage = "End lookup for link '" + rel + "'.";
  }
}
