/*
 * Shared base for the contact selectors: it holds the context, provider URIs, resolver and
 * ContactQueries that subclasses use. selectWithFallback is the common final step. It removes
 * duplicate contacts, keeps the page most recent, and when that comes up short it pads the list
 * with recent rows from loadRecentRows whose contacts were not already among the candidates.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.zwooshi.android.app.backend.api.util.ListFilter;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactQueries;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is the base for all the contact selection strategies.
 */
public abstract class ContactSelectorBase {

    protected final Context context;
    protected final ProviderUris uris;
    protected final ContentResolver resolver;
    protected final ContactQueries filter;

    /**
     * Creates a new {@code ContactSelectorBase}.
     * @param context an Android context
     * @param uris the {@code ProviderUris}
     * @param resolver a CR
     * @param filter a filter
     */
    public ContactSelectorBase(Context context, ProviderUris uris, ContentResolver resolver,
                               ContactQueries filter) {
        this.context = context;
        this.uris = uris;
        this.resolver = resolver;
        this.filter = filter;
    }

    /**
     * Duplicates are removed in two stages: DistinctContactFilter first keeps the first row for
     * each contact id, then filter.filterUnflagged drops the hidden ones.
     */
    private List dedupeContacts(List selectedContacts) {
        List deduped = ListFilter.filter(selectedContacts, new DistinctContactFilter());
        return filter.filterUnflagged(deduped);
    }

    protected final List selectWithFallback(int page, List contacts) {
        List selected = dedupeContacts(contacts);
        selected = filter.orderStarredFirst(page, selected);

        List extra = new ArrayList();
        // Padding happens only when too few rows remain. With page 10 and 7 selected, lackingNum
        // is 3. A page of zero or less never pads.
        if (selected.size() < page) {
            int lackingNum = page - selected.size();
            List starredContacts = filter.queryStarredContacts(resolver, uris);
            // candidateIds holds the ids of every contact in the original candidate list, not just the
            // selected ones, so padding never brings back a candidate that orderStarredFirst dropped.
            Collection candidateIds = filter.toContactIds((Collection) contacts);
            for (ContentValues row : (List<ContentValues>) starredContacts) {
                Long id = (Long) Columns.CONTACT_ID.readFromValues(row);
                // The check comes before adding, so the loop stops as soon as exactly lackingNum
                // extra rows are collected.
                if (extra.size() == lackingNum) {
                    break;
                }
                if (!candidateIds.contains(id)) {
                    extra.add(row);
                }
            }
        }
        selected.addAll(extra);
        // The merged list goes through duplicate removal once more before it is returned.
        return dedupeContacts(selected);
    }
}
