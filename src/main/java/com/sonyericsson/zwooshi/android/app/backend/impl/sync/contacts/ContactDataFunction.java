/*
 * Guava Function that maps a LocalRemoteContact to its local id; FullContactSyncer uses it to turn
 * its contacts into the ids whose dirty flags it clears.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import com.google.common.base.Function;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.LocalRemoteContact;

final class ContactDataFunction
    implements Function {

    ContactDataFunction(FullContactSyncer fullcontactsyncer) {
        syncer = fullcontactsyncer;
    }

    @Override
    public final Object apply(Object input) {
        return ((LocalRemoteContact)input).getLocalId();
    }

    private FullContactSyncer syncer;
}
