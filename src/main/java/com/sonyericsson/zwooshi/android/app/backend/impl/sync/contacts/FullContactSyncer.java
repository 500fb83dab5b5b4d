/*
 * Runs a full contact sync for a fixed set of local-remote contacts. performFullSync builds an API
 * client on the secure base URL plus entry point path and has ContactSyncer fetch a SyncPayload.
 * When a payload comes back, it stores the limit and offset as account sync intervals and applies
 * the items through ContactsSync with the aggregation weights SyncRunner chooses. It then clears
 * the dirty flags of the contacts' local ids. It returns the payload, or null when the sync
 * produced none.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.google.common.collect.Collections2;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.impl.http.client.ApiClientFactory;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.IndexedWeights;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncPayload;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncResultStore;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncRunner;

import java.util.Collection;
import java.util.Date;

/**
 * Performs a full contact resync with local- and remote contact-id:s
 */
public final class FullContactSyncer {

    public FullContactSyncer(ApiClientFactory clientFactory, Collection contacts) {
        this.clientFactory = clientFactory;
        this.contacts = contacts;
    }

    public final SyncPayload performFullSync(SyncResult syncresult, Account account, Context context, String cause) {
        Date date = new Date();
        ZwooshiApplication zwooshiapplication = ZwooshiApplication.getInstance(context);
        String baseUrl = zwooshiapplication.getSecureBaseUrl();
        String entrypointPath = zwooshiapplication.getEntrypointPath();
        ContactSyncer contactsyncer = new ContactSyncer(contacts, clientFactory.createClient(baseUrl + entrypointPath), new SyncResultStore(context));
        SyncPayload syncpayload = contactsyncer.syncContacts(context, account);
        // Progress is reported even when no payload comes back.
        syncresult.madeSomeProgress();
        if (syncpayload != null) {
            try {
                AccountHelper accounthelper = new AccountHelper(context);
                // The payload limit goes under the soft interval key and the offset under the hard
                // one; a missing account is only logged and the sync continues.
                accounthelper.setUserData("com.sonyericsson.zwooshi.account.softsyncinterval", Integer.toString(syncpayload.getSoftSyncMinutes()));
                accounthelper.setUserData("com.sonyericsson.zwooshi.account.hardsyncinterval", Integer.toString(syncpayload.getHardSyncMinutes()));
            }
            catch (AccountNotFoundException accountnotfoundexception) {
                Log.w("ZWOOSHI-LOG", "Error when storing sync intervals in the account.", accountnotfoundexception);
            }
            ContactsSync contactssync = new ContactsSync(context, zwooshiapplication.getPlatform().getAccountAuthority(), zwooshiapplication.getBusyCounter(), zwooshiapplication.getPlatform().getUris());
            IndexedWeights indexedweights = SyncRunner.selectAggregation(context, syncpayload);
            contactssync.updateContacts(account, syncpayload.getContacts(), indexedweights, cause);
            // Dirty flags are cleared only after updateContacts returns, so they stay set if
            // applying the items throws. transform is a lazy view, so ContactDataFunction runs as
            // clearDirtyFlags iterates.
            Collection collection = Collections2.transform(contacts, new ContactDataFunction(this));
            contactssync.clearDirtyFlags(collection);
        }
        Date endDate = new Date();
        long endTime = endDate.getTime();
        long startTime = date.getTime();
        // Integer division drops the remainder: 2500 ms yields 2 seconds.
        long durationSeconds = (endTime - startTime) / 1000L;
        String durationMessage = new StringBuilder().append("Full sync took ").append(durationSeconds).append(" seconds.").toString();
        return syncpayload;
    }

    private final ApiClientFactory clientFactory;
    private final Collection contacts;
}
