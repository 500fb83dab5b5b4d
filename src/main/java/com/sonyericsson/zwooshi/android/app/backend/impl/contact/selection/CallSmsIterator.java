/*
 * Merges a call-log cursor and an SMS cursor into one stream of call records, always taking the
 * newer head row first, like the merge step of a merge sort. The constructor resolves every column
 * index once and moves both cursors to their first row. Each call to next then turns one row into
 * a record, through a shared ContactLookupCache, and advances only the cursor it consumed. The
 * iterator reads and moves the caller's cursors directly, so they must stay open while it is in
 * use.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.database.Cursor;
import android.provider.CallLog;

import com.sonyericsson.place.PlaceType;
import com.sonyericsson.zwooshi.calllog.CallDirection;
import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.CallType;

import java.util.Date;
import java.util.Iterator;

/**
 * An {@code Iterator} that returns calls or messages in the right temporal order.
 * This class implements an {@code Iterator} that may be used to iterate through the
 * call and messaging history in the order of descending time.
 */
public final class CallSmsIterator implements Iterator {
    private final Cursor callCursor;
    private final Cursor smsCursor;
    private final ContactLookupCache lookupCache;

    private final int smsDateIndex;
    private final int smsTypeIndex;
    private final int smsReadIndex;
    private final int smsAddressIndex;

    private final int callDateIndex;
    private final int callTypeIndex;
    private final int callNewIndex;
    private final int callNumberIndex;
    /**
     * The column indexes are resolved once in the constructor, so a missing column fails there and
     * not halfway through the iteration.
     */
    private int callNameIndex;

    /**
     * Creates a new {@code CallSmsIterator}.
     * @param cache the cache
     * @param call a call cursor
     * @param sms an sms cursor
     */
    public CallSmsIterator(ContactLookupCache cache, Cursor call, Cursor sms) {
        this.lookupCache = cache;
        this.callCursor = call;
        this.smsCursor = sms;

        this.smsDateIndex = sms.getColumnIndexOrThrow("date");
        this.smsTypeIndex = sms.getColumnIndexOrThrow("type");
        this.smsReadIndex = sms.getColumnIndexOrThrow("read");
        this.smsAddressIndex = sms.getColumnIndexOrThrow("address");

        this.callDateIndex = call.getColumnIndexOrThrow(CallLog.Calls.DATE);
        this.callTypeIndex = call.getColumnIndexOrThrow(CallLog.Calls.TYPE);
        this.callNewIndex = call.getColumnIndexOrThrow(CallLog.Calls.NEW);
        this.callNumberIndex = call.getColumnIndexOrThrow(CallLog.Calls.NUMBER);
        this.callNameIndex = call.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME);

        // An empty cursor reports isAfterLast right after moveToFirst, so a log with no calls or
        // no messages is treated as already exhausted.
        this.callCursor.moveToFirst();
        this.smsCursor.moveToFirst();
    }

    private CallRecord toCallEvent(Cursor call) {
        int callType = call.getInt(this.callTypeIndex);
        // Only the incoming and outgoing types get their own direction; every other call type,
        // including missed calls, maps to MISSED.
        CallDirection direction = CallDirection.MISSED;
        if (callType == CallLog.Calls.INCOMING_TYPE) {
            direction = CallDirection.INCOMING;
        } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
            direction = CallDirection.OUTGOING;
        }
        // A call counts as unread when its NEW column equals 1, and it carries the cached name
        // from the log.
        return new CallLogRecord(CallType.CALL,
                this.lookupCache, call.getString(this.callNumberIndex), direction,
                call.getInt(this.callNewIndex) == 1, new Date(call.getLong(this.callDateIndex)),
                PlaceType.DEFAULT, call.getString(this.callNameIndex));
    }

    /**
     * An SMS is unread when read is 0. It has no cached name, so null is passed and the lookup
     * relies on the address alone.
     */
    private CallRecord toSmsEvent(Cursor sms) {
        // SMS type 2 is a sent message
        return new CallLogRecord(CallType.SMS,
                this.lookupCache, sms.getString(this.smsAddressIndex),
                sms.getInt(this.smsTypeIndex) == 2
                        ? CallDirection.OUTGOING : CallDirection.INCOMING,
                sms.getInt(this.smsReadIndex) == 0, new Date(sms.getLong(this.smsDateIndex)),
                PlaceType.DEFAULT, null);
    }

    @Override
    public boolean hasNext() {
        // True while at least one cursor still has rows; a call to next with both exhausted would
        // read past the end, so check this first.
        return !this.callCursor.isAfterLast() || !this.smsCursor.isAfterLast();
    }

    @Override
    public Object next() {
        final CallRecord result;
        // Once one source is exhausted, the other is drained in order.
        if (this.smsCursor.isAfterLast()) {
            result = toCallEvent(this.callCursor);
            this.callCursor.moveToNext();
        } else if (this.callCursor.isAfterLast()) {
            result = toSmsEvent(this.smsCursor);
            this.smsCursor.moveToNext();
        } else if (this.smsCursor.getLong(this.smsDateIndex)
                < this.callCursor.getLong(this.callDateIndex)) {
            result = toCallEvent(this.callCursor);
            this.callCursor.moveToNext();
        } else {
            result = toSmsEvent(this.smsCursor);
            this.smsCursor.moveToNext();
        }
        return result;
    }

    @Override
    public void remove() {
        // Removal is rejected because the records come from read-only cursor rows.
        throw new UnsupportedOperationException("Removal not supported.");
    }
}
