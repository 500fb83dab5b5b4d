/*
 * Value holder for a contact held on the server: server id, detailed ContactName, phone and email
 * collections, and starred and hidden flags, with the plain name passed to NamedEntity. The fields
 * and getters are final, so subclasses can add data but cannot change how these values are read.
 * The collections are stored and returned as given, so whoever passed them in still shares them.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.NamedEntity;

import java.util.Collection;

/**
 * Representation of a contact as found in the server.
 */
public class RemoteContact extends NamedEntity {
    private final Long serverId;
    private final ContactName contactName;
    /**
     * Stored as given and handed out as NamedCount elements; this class does not fix whether the
     * collection is empty or null.
     */
    private final Collection phoneNumbers;
    /**
     * May be null; LocalRemoteContact always passes null here.
     */
    private final Collection emailAddresses;
    private final boolean starred;
    private final boolean hidden;

    /**
     * Constructor.
     *
     * @param serverId Server ID.
     * @param name Name of contact.
     * @param contactName Detailed naming information.
     * @param phoneNumbers Phone numbers collection.
     * @param emailAddresses Email addresses collection.
     * @param starred Flag tells whether starred or not.
     * @param hidden Flag tells whether hidden or not.
     */
    public RemoteContact(final Long serverId,
            final String name,
            final ContactName contactName,
            final Collection phoneNumbers,
            final Collection emailAddresses,
            final boolean starred,
            final boolean hidden) {
        super(name);
        this.serverId = serverId;
        this.contactName = contactName;
        this.phoneNumbers = phoneNumbers;
        this.emailAddresses = emailAddresses;
        this.starred = starred;
        this.hidden = hidden;
    }

    public final Long getServerId() {
        return this.serverId;
    }

    public final ContactName getContactName() {
        return this.contactName;
    }

    public final Collection<NamedCount> getPhoneNumbers() {
        return this.phoneNumbers;
    }

    public final Collection<NamedRank> getEmailAddresses() {
        return this.emailAddresses;
    }

    public final boolean isStarred() {
        return this.starred;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        // The mName entry shows contactName; the plain name held by NamedEntity is not printed.
        return "RemoteContact [mServerId=" + this.serverId + ", mName="
                + this.contactName + ", mPhoneNumbers=" + this.phoneNumbers
                + ", mEmailAddresses=" + this.emailAddresses + ", mStarred="
                + this.starred + ", mHidden=" + this.hidden + "]";
    }
}
