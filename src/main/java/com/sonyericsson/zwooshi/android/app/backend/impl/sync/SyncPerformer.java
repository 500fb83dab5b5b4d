/*
 * Performs one interaction sync with the server. It collects the calls and SMS since the last
 * synced dates, with their device contacts attached, and posts them as
 * {"calls":[call...],"sms":[sms...]} to the server resource with the rel urn:zwooshi:sync. The
 * answer is the sync payload. Once the server has taken the records, the last synced dates move to
 * the newest record dates, the payload goes to the callback and the records to analytics. Unless a
 * full search was asked for, a sync with nothing new to send and an earlier payload kept skips the
 * server.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the interactions to the server and gets the rankings back.
 */
public final class SyncPerformer {

    private final CallLogCollector callCollector;
    private final SmsSyncer smsSyncer;
    private final ContentResolver resolver;
    private final LinkClient client;
    private final boolean fullCallSearch;
    private final AnalyticsApi analytics;
    private final SyncCallback callback;

    /**
     * @param callCollector the collector of the calls
     * @param smsSyncer the collector of the SMS
     * @param resolver the resolver of the device's logs and contacts
     * @param client the client at the server entry point
     * @param fullCallSearch true to ask the server even when there is nothing new to send
     * @param analytics the tracker of the sent interactions, or null for none
     * @param callback the sink of the returned payload
     */
    public SyncPerformer(CallLogCollector callCollector, SmsSyncer smsSyncer, ContentResolver resolver,
            LinkClient client, boolean fullCallSearch, AnalyticsApi analytics, SyncCallback callback) {
        this.callCollector = callCollector;
        this.smsSyncer = smsSyncer;
        this.resolver = resolver;
        this.client = client;
        this.fullCallSearch = fullCallSearch;
        this.analytics = analytics;
        this.callback = callback;
    }

    /**
     * Runs the sync.
     *
     * @param syncResult the framework's sync result
     * @param context the context
     * @param account the account
     * @return the records sent with the payload returned, or null when nothing was synced
     */
    public SyncPair performSync(SyncResult syncResult, Context context, Account account) {
        SyncOutcome calls = callCollector.collectCalls(resolver, syncResult);
        SyncOutcome sms = smsSyncer.collectSms(resolver, syncResult);
        if (!fullCallSearch && calls.getRecords().isEmpty() && sms.getRecords().isEmpty()
                && callback.getLastSnapshot() != null) {
            return null;
        }

        JsonSerializer serializer = new JsonSerializer();
        JSONObject response = null;
        try {
            JSONObject request = new JSONObject();
            request.put("calls", serializer.callsToJson(calls.getRecords()));
            request.put("sms", serializer.smsListToJson(sms.getRecords()));
            response = client.post(client.findLink("urn:zwooshi:sync"), request);
        } catch (JSONException e) {
            Log.e("ZWOOSHI-LOG", "Error when creating JSON.", e);
        } catch (LinkNotFoundException e) {
            Log.w("ZWOOSHI-LOG", "Could not find the sync link at the server.", e);
        }
        if (response == null) {
            syncResult.stats.numIoExceptions++;
            if (analytics != null) {
                analytics.trackSyncError();
            }
            return null;
        }

        SyncPayload payload = JsonSerializer.parseSyncResult(response);
        if (calls.getLastDate() != null) {
            callCollector.setLastSyncedCallDate(calls.getLastDate());
        }
        if (sms.getLastDate() != null) {
            smsSyncer.setLastSyncedSmsDate(sms.getLastDate());
        }
        callback.onSyncResult(payload);
        if (analytics != null) {
            analytics.trackCalls(new ArrayList(calls.getRecords()));
            analytics.trackSms(new ArrayList(sms.getRecords()));
        }
        return new SyncPair(new ContactChanges(calls.getRecords(), sms.getRecords()), payload);
    }

}
