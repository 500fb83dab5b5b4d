/*
 * What one collection of interactions found: the sync records to send, in the order they were
 * read, and the newest date among them, which becomes the new last-synced date once the server has
 * taken them. CallSyncOutcome holds calls, EmptySyncOutcome stands for nothing collected, and the
 * SMS syncer fills a plain instance.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.SyncRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sync records collected from one interaction log.
 */
public class SyncOutcome {

    private final List records = new ArrayList();
    private Date lastDate;

    /**
     * Adds a record and keeps the newest record date.
     */
    final void add(SyncRecord record) {
        records.add(record);
        Date date = record.getDate();
        if (lastDate == null || date.after(lastDate)) {
            lastDate = date;
        }
    }

    /**
     * @return the collected sync records, in reading order
     */
    public final List getRecords() {
        return records;
    }

    /**
     * @return the newest date among the records, or null when there are none
     */
    public final Date getLastDate() {
        return lastDate;
    }

}
