/*
 * Implements ContactListSource by passing each page request to one RecentContactSelector, built in
 * the constructor from the context, URIs, resolver and queries. Nothing is cached here, so every
 * loadPage call asks the selector again.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentResolver;
import android.content.Context;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactQueries;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;

import java.util.List;

/**
 * Provides a list of contacts.
 */
public final class ContactListProvider implements ContactListSource {

    /**
     * The contact selector to use.
     */
    private RecentContactSelector selector;

    /**
     * Creates a new recent contacts list provider.
     *
     * @param ctx The context to use to load phone book contacts.
     * @param uriProvider The set of URIs to use.
     * @param resolver The content resolver to use.
     * @param queries The query executor to use
     */
    public ContactListProvider(final Context ctx, final ProviderUris uriProvider,
            final ContentResolver resolver, final ContactQueries queries) {
        this.selector = new RecentContactSelector(ctx, uriProvider, resolver, queries);
    }

    @Override
    public List loadPage(final int pageSize) {
        // The page size is passed straight through, and the list comes back exactly as
        // loadPage returns it.
        return this.selector.loadPage(pageSize);
    }
}
