/*
 * The server's answer to an account registration: the session token, the dates from which the
 * call log and the SMS are to be synced (null when the server has none), the user settings it
 * keeps and the first sync payload. An immutable value.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;

import java.util.Date;
import java.util.Map;

/**
 * The result of an account registration, as sent by the server.
 */
public final class RegistrationResult {

    private final AccessToken authToken;
    private final Date lastSyncedCallDate;
    private final Date lastSyncedSmsDate;
    private final Map settings;
    private final SyncPayload syncResult;

    /**
     * @param authToken the session token, or null
     * @param lastSyncedCallDate the date to sync calls after, or null
     * @param lastSyncedSmsDate the date to sync SMS after, or null
     * @param settings the user settings, server key to value
     * @param syncResult the first sync payload
     */
    public RegistrationResult(AccessToken authToken, Date lastSyncedCallDate, Date lastSyncedSmsDate,
            Map settings, SyncPayload syncResult) {
        this.authToken = authToken;
        this.lastSyncedCallDate = lastSyncedCallDate;
        this.lastSyncedSmsDate = lastSyncedSmsDate;
        this.settings = settings;
        this.syncResult = syncResult;
    }

    /**
     * @return the session token, or null
     */
    public AccessToken getSource() {
        return authToken;
    }

    /**
     * @return the date to sync calls after, or null
     */
    public Date getLastSync() {
        return lastSyncedCallDate;
    }

    /**
     * @return the date to sync SMS after, or null
     */
    public Date getLastModified() {
        return lastSyncedSmsDate;
    }

    /**
     * @return the user settings, server key to value
     */
    public Map getValues() {
        return settings;
    }

    /**
     * @return the first sync payload
     */
    public SyncPayload getPayload() {
        return syncResult;
    }

}
