/*
 * ContactIdListener that, for each contact id found, calls the owning ContactsSync's
 * addAggregationExceptions with its operation builder, its remote contact and that id. The owner's
 * accountInfo is read at call time, not captured when the listener is built.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactIdListener;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactOperationBuilder;

final class ContactChangeListener extends ContactIdListener {

    ContactChangeListener(ContactsSync contactssync, ContactOperationBuilder contactoperationbuilder, RemoteContact remotecontact) {
        owner = contactssync;
        rawContactQueue = contactoperationbuilder;
        zwooshiInfo = remotecontact;
    }

    @Override
    public final void onContactIdFound(long contactId) {
        owner.addAggregationExceptions(rawContactQueue, zwooshiInfo, contactId, owner.accountInfo);
    }

    private ContactsSync owner;
    private ContactOperationBuilder rawContactQueue;
    private RemoteContact zwooshiInfo;
}
