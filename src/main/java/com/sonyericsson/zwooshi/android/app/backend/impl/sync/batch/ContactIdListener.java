/*
 * Callback with a no-op default; lookupContactId calls onContactIdFound only when it finds a
 * match.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

public class ContactIdListener {
    public void onContactIdFound(long contactId) {
    }
}
