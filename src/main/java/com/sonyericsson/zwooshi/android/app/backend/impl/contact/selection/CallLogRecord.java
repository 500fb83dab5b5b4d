/*
 * Holds one call or SMS record tied to a contact and exposes it through the CallRecord getters.
 * Every value is fixed in the constructor, and the date is copied both on the way in and on the
 * way out, so the stored Date cannot be changed from outside. The contact is not stored; it is asked of
 * the ContactLookupCache on each getContact call, keyed by the number and name hint.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import com.sonyericsson.place.Place;
import com.sonyericsson.zwooshi.calllog.CallDirection;
import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.CallType;
import com.sonyericsson.zwooshi.calllog.ContactKey;

import java.util.Date;

/**
 * Implementation of {@link CallRecord} to hold, and provide, information about
 * a contact.
 */
public final class CallLogRecord implements CallRecord {
    /**
     * The source of the data (SMS or Call).
     */
    private final CallType type;
    /**
     * The call type (Missed, Out, In, In Absence).
     */
    private final CallDirection direction;
    /**
     * The phone number or SMS address.
     */
    private final String number;
    /**
     * The date of the call.
     */
    private final Date date;
    /**
     * The place that was called (or that called).
     */
    private final Place place;
    /**
     * Whether the call or message is new (unread).
     */
    private final boolean unread;
    /**
     * Looks up and holds the contacts.
     */
    private final ContactLookupCache lookupCache;
    /**
     * A hint to be used when searching the contact book for name data.
     */
    private final String hint;

    /**
     * Creates a new holder for information about a call (or sms).
     *
     * @param callType The type of the call (SMS, or Call)
     * @param lookupCache A cache for contact data
     * @param number The phone number or SMS address
     * @param direction The direction (Incoming, Outgoing or Missed)
     * @param unread Whether the call or message is new (unread).
     * @param when The date the call took place
     * @param where The place of the call
     * @param hint A hint to be used to lookup contact data.
     */
    public CallLogRecord(
            final CallType callType, final ContactLookupCache lookupCache, final String number,
            final CallDirection direction, final boolean unread,
            Date when, Place where, String hint) {
        this.type = callType;
        this.lookupCache = lookupCache;
        this.number = number;
        this.direction = direction;
        this.unread = unread;
        // Cloning guards against later changes to the caller's Date; a null date throws
        // NullPointerException here.
        this.date = (Date) when.clone();
        // The Place is kept by reference, unlike the date.
        this.place = where;
        this.hint = hint;
    }

    /**
     * Returns the place that was called.
     * @return the place that was called.
     */
    @Override
    public Place getAddress() {
        return this.place;
    }

    /**
     * Returns the type of call this is (SMS or Call).
     * @return the type of call this is (SMS or Call).
     */
    @Override
    public CallType getType() {
        return this.type;
    }

    /**
     * Returns the direction of the call.
     * @return the direction of the call.
     */
    @Override
    public CallDirection getDirection() {
        return this.direction;
    }

    /**
     * Returns the contact of the other party.
     * @return the contact, or null.
     */
    @Override
    public ContactKey getContact() {
        // Each call goes to the cache with the stored key and hint, so the result reflects the
        // cache as it is now, not a value captured at construction.
        return this.lookupCache.getContact(this.number, this.hint);
    }

    /**
     * Returns a copy of the date of this call record.
     * @return a copy of the date of this call record.
     */
    @Override
    public Date getDate() {
        // Returning a clone keeps callers from changing the record's date.
        return (Date) this.date.clone();
    }
}
