/*
 * Uploads a fixed collection of contacts to the server through a HATEOAS link client, rate-limited
 * by a per-account soft sync interval. syncContacts reads the interval, in minutes, and the last
 * upload time from the account's user data. Inside the interval it schedules a later check instead
 * of uploading. A successful upload stores the current time as the new last upload time and passes
 * the server payload to the result callback; a failed upload changes neither, so the next call
 * tries again.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.ContactUploader;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.InteractionReceiver;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncCallback;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncPayload;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import java.util.Collection;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Handles storing contact data on the Zwooshi server.
 */
public final class ContactSyncer {
    /**
     * Given at construction and uploaded in full on every sync that is not skipped.
     */
    private final Collection contacts;

    private LinkClient hateoasClient;
    
    private SyncCallback resultSink;

    /**
     * Creates a contact detail syncer that will sync the specified contacts on the specified
     * client. Any relevant received results will be pushed to the specified result sink.
     *
     * @param contacts the contacts to be synced
     * @param hateoasClient the HATEOAS HTTP client to use for communication
     * @param resultSink the data sink for handling results
     */
    public ContactSyncer(Collection contacts, LinkClient hateoasClient, SyncCallback resultSink) {
        this.contacts = contacts;
        this.hateoasClient = hateoasClient;
        this.resultSink = resultSink;
    }

    private SyncPayload upload(Collection contacts) {
        SyncPayload result = null;
        try {
            result = new ContactUploader(this.hateoasClient).uploadContacts(contacts);
        } catch (LinkNotFoundException e) {
            Log.e("ZWOOSHI-LOG", "Error when sending data to server.", e);
        }
        return result;
    }

    /**
     * This method will upload all contacts unless the account's soft sync interval (in minutes)
     * has not yet passed since the last contact upload; in that case a new check is scheduled.
     * 
     * @param accountContext context to get hold of the account manager with.
     * @param account the account to find last upload date associated with.
     * @return the response payload from the server, or null if nothing was uploaded or the upload
     *             failed.
     */
    public SyncPayload syncContacts(Context accountContext, Account account) {
        //See if we should upload now
        AccountManager accountManager = AccountManager.get(accountContext);
        int softSyncInterval = NumberUtils.toInt(accountManager.getUserData(account,
                                        "com.sonyericsson.zwooshi.account.softsyncinterval"), -1);
        
        long lastSyncDate = NumberUtils.toLong(accountManager.getUserData(account, 
                "last_synced_contacts_date"), -1L);
        
        SyncPayload result = null;
        // Either value read as -1 disables the wait and uploads at once. The window is inclusive:
        // with an interval of 30 and the last upload exactly 30 minutes ago, the sum equals now
        // and the upload is still skipped.
        if (softSyncInterval != -1 && lastSyncDate != -1L
                && lastSyncDate + (long)softSyncInterval * 60L * 1000L >= System.currentTimeMillis()) {
            long timePassed = System.currentTimeMillis() - lastSyncDate;
            // Example: interval 30 with the last upload 10 minutes ago gives 1,800,000 - 600,000 =
            // 1,200,000 ms, logged as 20.0 minutes and passed to scheduleCheck.
            long remainingMillis = softSyncInterval * 60L * 1000L - timePassed;
            float remainingMinutes = remainingMillis / 60000.0F;
            String message = "Opted not to perform contact sync right now. Not enough time has elapsed " +
                    "since last sync. Will schedule a new sync in " + remainingMinutes + " minutes.";
            InteractionReceiver.scheduleCheck(accountContext, remainingMillis);
        } else {
            //Do upload and save current time as last sync date
            result = upload(contacts);
            if (result != null) {
                // Only a non-null payload advances the stored time, written as decimal millisecond
                // text under the same key read above.
                accountManager.setUserData(account, "last_synced_contacts_date", 
                        Long.toString(System.currentTimeMillis()));    
                resultSink.onSyncResult(result);
            }
        }
        return result;
    }
}
