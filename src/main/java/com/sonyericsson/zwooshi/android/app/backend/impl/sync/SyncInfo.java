/*
 * The sync information of a sync payload: the name of the ranking method the server used. It is
 * parsed from the payload's syncInfo object and kept with the payload; nothing reads it yet.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

/**
 * The server's sync information (its ranking method name).
 */
public final class SyncInfo {

    private final String methodName;

    /**
     * @param methodName the name of the ranking method the server used
     */
    public SyncInfo(String methodName) {
        this.methodName = methodName;
    }

}
