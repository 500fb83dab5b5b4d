/*
 * Serves contact lists by forwarding every request to one ContactAggregator, which is built from
 * the constructor arguments. getContacts maps to loadAll, loadPage to loadPage, and
 * getOtherContacts to loadAggregated. No results are cached here, so each call reaches the
 * aggregator.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentResolver;
import android.content.Context;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactQueries;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;

import java.util.List;

/**
 * The contact source.
 * Provides information about contacts by delegating to a {@code ContactAggregator}.
 */
public final class ContactSource implements ContactListSource {
    private ContactAggregator delegate;

    /**
     * Creates a new {@code ContactSource}.
     * @param context an Android {@code Context}
     * @param uris the ProviderUris
     * @param authority the AccountAuthority
     * @param resolver a ContentResolver
     * @param filter a set of query utilities to use
     */
    public ContactSource(Context context, ProviderUris uris, AccountAuthority authority,
                         ContentResolver resolver, ContactQueries filter) {
        // The aggregator is created once and shared by every call on this source.
        this.delegate = new ContactAggregator(context, uris, authority, resolver, filter);
    }

    public List getContacts() {
        return this.delegate.loadAll();
    }

    @Override
    public List loadPage(int limit) {
        // limit is passed through unchanged.
        return this.delegate.loadPage(limit);
    }

    public List getOtherContacts() {
        return this.delegate.loadAggregated();
    }
}
