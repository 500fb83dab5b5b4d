/*
 * Holds one call or SMS record tied to a contact and exposes it through the CallRecord getters.
 * Every value is fixed in the constructor, and the date is copied both on the way in and on the
 * way out, so the stored Date cannot be changed from outside. The contact is not stored; it is asked of
 * the ContactLookupCache on each getContact call, keyed by the lookup key and name hint.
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
public final class ContactAggregate implements CallRecord {
    /**
     * The source of the data (SMS or Call).
     */
    private final CallType source;
    /**
     * The call type (Missed, Out, In, In Absence).
     */
    private final CallDirection kind;
    /**
     * The contact key.
     */
    private final String lookupKey;
    /**
     * The date of the call.
     */
    private final Date date;
    /**
     * The place that was called (or that called).
     */
    private final Place callback;
    /**
     * The favorite hint.
     */
    private final boolean favorite;
    /**
     * Looks up and holds the contacts.
     */
    private final ContactLookupCache store;
    /**
     * A hint to be used when searching the contact book for name data.
     */
    private final String hint;

    /**
     * Creates a new holder for information about a call (or sms).
     *
     * @param callType The type of the call (SMS, or Call)
     * @param storage A cache for contact data
     * @param contactKey The contact lookup key
     * @param direction The direction (Incoming, Outgoing or Missed)
     * @param favorite The favorite hint.
     * @param when The date the call took place
     * @param where The place of the call
     * @param hint A hint to be used to lookup contact data.
     */
    public ContactAggregate(
            final CallType callType, final ContactLookupCache storage, final String contactKey,
            final CallDirection direction, final boolean favorite,
            Date when, Place where, String hint) {
        this.source = callType;
        this.store = storage;
        this.lookupKey = contactKey;
        this.kind = direction;
        this.favorite = favorite;
        // Cloning guards against later changes to the caller's Date; a null date throws
        // NullPointerException here.
        this.date = (Date) when.clone();
        // The Place is kept by reference, unlike the date.
        this.callback = where;
        this.hint = hint;
    }

    /**
     * Returns the place that was called.
     * @return the place that was called.
     */
    @Override
    public Place getAddress() {
        return this.callback;
    }

    /**
     * Returns the type of call this is (SMS or Call).
     * @return the type of call this is (SMS or Call).
     */
    @Override
    public CallType getType() {
        return this.source;
    }

    /**
     * Returns the direction of the call.
     * @return the direction of the call.
     */
    @Override
    public CallDirection getDirection() {
        return this.kind;
    }

    /**
     * Returns the contact of the other party.
     * @return the contact, or null.
     */
    @Override
    public ContactKey getContact() {
        // Each call goes to the cache with the stored key and hint, so the result reflects the
        // cache as it is now, not a value captured at construction.
        return this.store.getContact(this.lookupKey, this.hint);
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
