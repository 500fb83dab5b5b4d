/*
 * Pairs a call cursor and an SMS cursor so they can be iterated as one newest-first log and closed
 * together. Each iterator wraps the same two cursors in a new CallSmsIterator with a fresh
 * ContactLookupCache. Closing the log closes both cursors, so close must come after iteration
 * ends.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentResolver;
import android.database.Cursor;

import com.sonyericsson.zwooshi.android.contacts.ProviderUris;

import java.io.Closeable;
import java.util.Iterator;

/**
 * The call and SMS logs of the device.
 * This class encapsulates a call log and an SMS log and presents them as a joint list
 * of entries, but ordered by time, from the most recent to the most ancient one.
 */
public final class CallAndSmsLog implements Closeable, Iterable {
    private final Cursor callCursor;
    private final Cursor smsCursor;
    private final ContentResolver resolver;
    private ProviderUris uris;

    /**
     * Creates a new {@code CallAndSmsLog}.
     * @param resolver a {@code ContentResolver}
     * @param uris the provider uris
     * @param call a call cursor
     * @param sms an sms cursor
     */
    public CallAndSmsLog(ContentResolver resolver, ProviderUris uris, Cursor call,
                         Cursor sms) {
        this.resolver = resolver;
        this.uris = uris;
        this.callCursor = call;
        this.smsCursor = sms;
    }

    @Override
    public void close() {
        // Either cursor may be absent; a null one is skipped instead of failing the close.
        if (callCursor != null) {
            this.callCursor.close();
        }
        if (smsCursor != null) {
            this.smsCursor.close();
        }
    }

    @Override
    public Iterator iterator() {
        // Every call builds a new lookup cache and moves both shared cursors back to their first
        // row. Lookups are therefore not shared between iterations, and two iterators used at the
        // same time would move each other's cursors.
        return new CallSmsIterator(new ContactLookupCache(this.resolver, this.uris),
                this.callCursor, this.smsCursor);
    }
}
