/*
 * Looks up the contact behind a phone number or address through the PhoneLookup filter URI and
 * remembers every answer. getContact first checks contactsByKey, which is keyed by the address
 * followed by the name. On a miss, queryContact runs the query through a PhoneContactLoader. That
 * loader also reads and fills contactsById and uses uris and uriValidator, which is why those
 * three fields are package-visible. One cache lives for one CallSmsIterator.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import org.apache.commons.lang3.StringUtils;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import com.sonyericsson.zwooshi.android.contacts.ProviderUris;
import com.sonyericsson.zwooshi.calllog.ContactKey;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages a cache of contacts.
 * This class deals with lookup and caching of contacts. It tries to
 * optimize the lookup so that each contact is looked up at most once.
 */
public final class ContactLookupCache {
    /**
     * Map from contact id to contact entry.
     */
    final Map contactsById = new HashMap();

    /**
     * Map from address and name to the contact found for them.
     */
    private final Map contactsByKey = new HashMap();
    private final ContentResolver resolver;
    final ProviderUris uris;
    final LookupUriValidator uriValidator;

    /**
     * Creates a new {@code ContactLookupCache}.
     * @param resolver an Android {@code ContentResolver}
     * @param uris the provider uris
     */
    public ContactLookupCache(ContentResolver resolver, ProviderUris uris) {
        this.resolver = resolver;
        this.uris = uris;
        this.uriValidator = new LookupUriValidator(this.resolver);
    }

    private ContactKey queryContact(String contactData, String name) {
        // The address is URI-encoded before it is appended as the filter path segment.
        Uri contactLookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contactData));

        ContactKey result;
        try {
            // The loader's result is an existing or newly cached ContactEntry, or null when no row
            // passes.
            result = (ContactKey) CursorQuery.query(this.resolver.query(contactLookupUri, null,
                    null, null, null), new PhoneContactLoader(this, name));
        } catch (Exception e) {
            Log.w("ZWOOSHI-LOG", new StringBuilder().append("Could not create contact for phone"
                    + " number \"").append(
                    contactData).append(
                    "\".").toString(), e);
            result = null;
        }

        return result;
    }

    /**
     * Retrieves the most relevant contact, based on the contact identifier and (an)
     * optional display name.
     * Results are cached so that each address and name is looked up at most once.
     * @param contactData an address, phone number or a contact name
     * @param name  the name of the contact
     * @return a contact, if a contact could be found based on the parameters;
     *         {@code null} otherwise
     */
    public ContactKey getContact(String contactData, String name) {
        ContactKey contact;

        // When StringUtils.isBlank reports the address, the method returns null without a query and caches
        // nothing.
        if (StringUtils.isBlank(contactData)) {
            contact = null;
        } else {
            // The key joins the address and the name directly. For example, "123" and "Ann" give
            // "123Ann", and a null name adds "null" through Java string concatenation.
            String key = contactData + name;
            if (contactsByKey.containsKey(key)) {
                contact = (ContactKey) contactsByKey.get(key);
            } else {
                contact = queryContact(contactData, name);
                // A null result is cached as well, and containsKey still finds it, so a failed
                // lookup is not repeated for the same key.
                contactsByKey.put(key, contact);
            }
        }
        return contact;
    }
}
