/*
 * Chooses where contact lists come from. The constructor builds a list provider and a
 * ContactSource on the same ContentResolver, with a single ContactQueries instance shared by both.
 * selectContacts picks one of them on each call from the count in the settings. getContacts and
 * getCachedContacts always use the online source.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.zwooshi.android.app.backend.api.metrics.Countable;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.ContactListProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.ContactListSource;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.ContactSource;
import com.sonyericsson.zwooshi.android.app.backend.impl.status.OnlineStatusPublisher;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;

import java.util.Collection;
import java.util.List;

/**
 * Contacts selection class.
 *
 */
public final class ContactsSelector {

    private final Countable settings;
    private final ContactListSource offlineContacts;
    private final ContactSource onlineContacts;
    /**
     * Created in the constructor and handed to both sources, so they share whatever state this
     * ContactQueries holds.
     */
    private ContactQueries queries;

    /**
     * The constructor.
     *
     * @param context the {@code Context}.
     * @param uris the {@code ProviderUris}.
     * @param settings The backend settings reader.
     * @param authority The authority instance.
     */
    public ContactsSelector(final Context context,
            final ProviderUris uris,
            final Countable settings,
            final AccountAuthority authority) {
        final ContentResolver resolver = context.getContentResolver();
        queries = new ContactQueries();
        offlineContacts = new ContactListProvider(context, uris, resolver, queries);
        onlineContacts = new ContactSource(context, uris, authority, resolver, queries);
        this.settings = settings;
    }

    /**
     * Produces a contact list.
     *
     * @return a list of all values to be displayed.
     */
    public List<ContentValues> getContacts() {
        // This always uses the online source, regardless of the setting that selectContacts reads.
        return onlineContacts.getContacts();
    }

    /**
     * Selects contacts from the online or offline source depending on the backend setting.
     *
     * @param requestedSize the amount of contacts.
     * @return the selected contacts.
     */
    public List<ContentValues> selectContacts(final int requestedSize) {
        final List<ContentValues> result;
        // The setting is read on every call, so a change takes effect on the next selection
        // without rebuilding the selector.
        switch (settings.getCount()) {
            /* A connected account selects the online backend. */
            case OnlineStatusPublisher.ONLINE_CONNECTED:
                final String messageO = "ContactsSelector.selectContacts: ONLINE requestedSize: "
                        + requestedSize;
                // The requested size is passed straight to loadPage; ContactSource decides what
                // the page holds.
                result = onlineContacts.loadPage(requestedSize);
                final String messageS = "ContactsSelector.selectContacts: onlineCursor.size():"
                        + result.size();
                break;

            // Every other count, including 0 or unknown values, falls back to the offline list
            // provider.
            default:
                final String messageL = "ContactsSelector.selectContacts: OFFLINE requestedSize: "
                        + requestedSize;
                result = offlineContacts.loadPage(requestedSize);

                final String message = "ContactsSelector.selectContacts(): offlineCursor.size():"
                        + result.size() + " " + result;
                break;
        }
        return result;
    }

    /**
     * Provides a collection of the contacts of the online source.
     * @return A collection of contacts.
     */
    public Collection<ContentValues> getCachedContacts() {
        // Comes from getOtherContacts of the online source, not from the list that selectContacts
        // last returned.
        return onlineContacts.getOtherContacts();
    }
}
