/*
 * The interaction records one sync sent to the server: the call records and the SMS records.
 * SyncRunner clears the dirty flag of the app raw contacts attached to them.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import java.util.Collection;

/**
 * The sync records sent by one interaction sync.
 */
public final class ContactChanges {

    private final Collection calls;
    private final Collection sms;

    /**
     * @param calls the call records sent
     * @param sms the SMS records sent
     */
    public ContactChanges(Collection calls, Collection sms) {
        this.calls = calls;
        this.sms = sms;
    }

    /**
     * @return the call records sent (SyncRecords)
     */
    public Collection getCalls() {
        return calls;
    }

    /**
     * @return the SMS records sent (SyncRecords)
     */
    public Collection getSms() {
        return sms;
    }

}
