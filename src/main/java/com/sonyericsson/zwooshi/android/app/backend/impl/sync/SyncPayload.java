/*
 * The server's answer to a contact upload, an interaction sync or a registration: the contacts it
 * ranks, the rankings per place (indexes into that contact list), the soft and hard sync intervals
 * in minutes, its sync information and an optional update hint. An immutable value.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The result of a sync, as sent by the server.
 */
public final class SyncPayload {

    private final List contacts;
    private final Map contexts;
    private final int softSyncMinutes;
    private final int hardSyncMinutes;
    private final SyncInfo syncInfo;
    private final AppUpdateInfo updateHint;

    /**
     * @param contacts the RemoteContacts of the payload, in server order
     * @param contexts RankedData per Place, each indexing into contacts
     * @param softSyncMinutes the soft sync interval in minutes
     * @param hardSyncMinutes the hard sync interval in minutes
     * @param syncInfo the server's sync information
     * @param updateHint the recommended app update, or null
     */
    public SyncPayload(List contacts, Map contexts, int softSyncMinutes, int hardSyncMinutes,
            SyncInfo syncInfo, AppUpdateInfo updateHint) {
        this.contacts = contacts;
        this.contexts = contexts;
        this.softSyncMinutes = softSyncMinutes;
        this.hardSyncMinutes = hardSyncMinutes;
        this.syncInfo = syncInfo;
        this.updateHint = updateHint;
    }

    /**
     * @return the RemoteContacts of the payload, in server order (may be null if unparsable)
     */
    public Collection getContacts() {
        return contacts;
    }

    /**
     * @return the RankedData of the payload keyed by Place (may be null if unparsable)
     */
    public Map getContexts() {
        return contexts;
    }

    /**
     * @return the soft sync interval in minutes
     */
    public int getSoftSyncMinutes() {
        return softSyncMinutes;
    }

    /**
     * @return the hard sync interval in minutes
     */
    public int getHardSyncMinutes() {
        return hardSyncMinutes;
    }

    /**
     * @return the recommended app update, or null
     */
    public AppUpdateInfo getUpdateHint() {
        return updateHint;
    }

}
