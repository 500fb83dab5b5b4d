/*
 * Produces a ContentValuesCursor for a provider Uri when it is called with that Uri. Only Uris
 * that the provider's UriMatcher maps to URI_CONTACTS are loaded. The selection size comes from the
 * "max" query parameter, the contacts come from the application's ContactsSelector, and the cursor
 * exposes all provider keys over them. A Timer tagged with the Uri measures the load.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.net.Uri;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.Timer;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.cursor.ContentValuesCursor;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.List;
import com.google.common.base.Function;

/**
 * A function that loads a contacts cursor for a content uri.
 *
 */
final class ContactCursorFunction implements Function {
    private static final String TAG_TIME_TO_NEXT = "Time saved on next access to ";

    private ContactsProviderBase provider;

    /**
     * Default constructor.
     *
     * @param contactsProviderBase the {@code ContactsProviderBase} instance.
     */
    ContactCursorFunction(final ContactsProviderBase contactsProviderBase) {
        this.provider = contactsProviderBase;
    }

    /**
     * Loads the contact cursor for the given uri.
     *
     * @param uri the {@code Uri}
     * @return the {@code ContentValuesCursor}
     */
    private ContentValuesCursor loadContactCursor(final Uri uri) {
        final Timer timer = new Timer(TAG_TIME_TO_NEXT + uri);
        ContentValuesCursor cursor = null;
        try {
            /* Fails on a uri without path segments. */
            uri.getPathSegments().get(0);
            // NumberUtils.toInt receives the raw "max" parameter, which is null when absent, and
            // DEFAULT_MAX_CONTACTS. Its result is the page size passed to selectContacts.
            final int maxValues = NumberUtils.toInt(uri.getQueryParameter("max"),
                    ContactsProviderBase.DEFAULT_MAX_CONTACTS.intValue());

            final List contentValues = ZwooshiApplication.getInstance(provider.getContext())
                    .getContactsProvider().selectContacts(maxValues);

            cursor = new ContentValuesCursor(ContactsProviderBase.getAllKeys(),
                    contentValues);
        } finally {
            // Stopping the timer in finally records the time even when loading throws.
            timer.stop();
        }
        return cursor;
    }

    @Override
    public Object apply(final Object key) {
        final Uri uri = (Uri) key;
        final ContentValuesCursor cursor;
        switch (provider.getUriMatcher().match(uri)) {
            case ContactsProviderBase.URI_CONTACTS:
                final String message = "CursorCache: Second level cache miss for uri: " + uri;
                cursor = loadContactCursor(uri);
                break;
            default:
                // Any other match, including UriMatcher.NO_MATCH, throws an
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return cursor;
    }
}
