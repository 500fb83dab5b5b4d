/*
 * Runs one interaction sync through SyncPerformer, built from a call log collector, an SMS syncer
 * and the server entry point, and then applies the payload. It stores the soft and hard sync
 * intervals in the account, and it updates local contacts ranked by the aggregation method chosen
 * in preferences. It also clears the dirty flag on contacts sent in this sync, and
 * selectAggregation picks which of the payload's rankings is used.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.place.PlaceType;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactsSync;

import java.util.HashSet;
import java.util.Set;
import com.google.common.collect.Collections2;

/**
 * Runs a sync of interactions and updates the local contacts with the result.
 */
public final class SyncRunner {
    private SyncContext session;

    public SyncRunner(SyncContext session) {
        this.session = session;
    }

    /**
     * Forwards aggregation values to match the selected method
     *
     * @return calls or sms if aggregation is set to either one, otherwise the default values;
     * null if the payload has no default rankings
     */
    public static IndexedWeights selectAggregation(Context context, SyncPayload payload) {
        String requestedAggregationMethod = "all";
        RankedData ranks = (RankedData) payload.getContexts().get(PlaceType.DEFAULT);
        IndexedWeights aggregationMethod;

        // With no RankedData under PlaceType.DEFAULT the result is null, and preferences are not
        // read at all.
        if (ranks == null) {
            aggregationMethod = null;
        } else {
            // A failed preference read is only logged and falls back to all. Values other than
            // calls or sms, including all, select the default ranking.
            try {
                // Load Preferences, currently aggregation method is the only one in there
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                requestedAggregationMethod = prefs.getString("aggregation_method", "all");
            } catch (Exception e) {
                Log.w("ZWOOSHI-LOG", "Failed to get selected aggregation method.", e);
            }
            if ("calls".equals(requestedAggregationMethod)) {
                aggregationMethod = ranks.getCalls();
            } else if ("sms".equals(requestedAggregationMethod)) {
                aggregationMethod = ranks.getSms();
            } else {
                aggregationMethod = ranks.getDefault();
            }
        }
        return aggregationMethod;
    }

    /**
     * Performs a synchronization operation.
     *
     * @param analytics An analytics tracker to send navigation events to.
     */
    public SyncPayload sync(ContentResolver contentResolver, SyncResult syncResult, Account account,
            Context context, boolean fullCallSearch, boolean trackInteractions, String cause,
            com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi analytics) {
        ZwooshiApplication app = ZwooshiApplication.getInstance(context);
        // Fetch Base URL
        String baseUrl = app.getSecureBaseUrl();
        String epPath = app.getEntrypointPath();

        // Analytics reach the performer only when trackInteractions is true; fullCallSearch is
        // passed through unchanged.
        SyncPair syncPair = new SyncPerformer(new CallLogCollector(session, account),
                new SmsSyncer(session, account), contentResolver, session.openResource(baseUrl+epPath), fullCallSearch,
                trackInteractions ? analytics : null, new SyncResultStore(context))
            .performSync(syncResult, context, account);
        // Progress is reported to the framework even when the performer returns null.
        syncResult.madeSomeProgress();

        // Account data and local contacts are changed only when a pair with a payload comes back
        // and the account exists; otherwise only the payload or null is returned.
        if (syncPair != null) {
            AccountHelper ah = new AccountHelper(context);
            if (ah.hasAccount()) {
                SyncPayload payload = syncPair.getResult();
                if (payload != null) {
                    try {
                        // limit is stored as the soft sync interval and offset as the hard one,
                        // both as decimal strings. A missing account is logged, and the contact
                        // update still runs.
                        ah.setUserData("com.sonyericsson.zwooshi.account.softsyncinterval", Integer.toString(payload.getSoftSyncMinutes()));
                        ah.setUserData("com.sonyericsson.zwooshi.account.hardsyncinterval", Integer.toString(payload.getHardSyncMinutes()));
                    } catch (AccountNotFoundException e) {
                        Log.w("ZWOOSHI-LOG", "Error when storing sync intervals in the account.", e);
                    }

                    ContactsSync contactsSync
                        = new ContactsSync(context, app.getPlatform().getAccountAuthority(), app.getBusyCounter(), app.getPlatform().getUris());
                    IndexedWeights aggregationMethod = selectAggregation(context, payload);
                    // The aggregation weights can be null when the payload has no default ranking.
                    contactsSync.updateContacts(account, payload.getContacts(), aggregationMethod, cause);

                    // Clear "dirty" flag, indicating that contact is synced
                    Set ids = new HashSet();
                    HasValuePredicate hasValue = new HasValuePredicate(this);
                    ValueExtractor extractor = new ValueExtractor(this);
                    ids.addAll(Collections2.transform(Collections2.filter(syncPair.getChanges().getSms(), hasValue), extractor));
                    ids.addAll(Collections2.transform(Collections2.filter(syncPair.getChanges().getCalls(), hasValue), extractor));

                    contactsSync.clearDirtyFlags(ids);
                }
            }
        }
        return syncPair != null ? syncPair.getResult() : null;
    }

}
