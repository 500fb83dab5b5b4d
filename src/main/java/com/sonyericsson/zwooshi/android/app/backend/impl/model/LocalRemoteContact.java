/*
 * RemoteContact that also records the id of the matching local contact. All other values are
 * forwarded to RemoteContact, and email addresses are always passed as null. As a result,
 * getEmailAddresses on this type always returns null.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;

import java.util.Collection;

/**
 * A remote contact that also holds the local contact id.
 */
public final class LocalRemoteContact extends RemoteContact {
    private final Long localId;

    public LocalRemoteContact(final Long localId,
            final Long serverId,
            final String name,
            final ContactName contactName,
            final Collection phoneNumbers,
            final boolean starred,
            final boolean hidden) {
        // No email addresses are set.
        super(serverId, name, contactName, phoneNumbers, null, starred, hidden);
        this.localId = localId;
    }

    public Long getLocalId() {
        return this.localId;
    }

}
