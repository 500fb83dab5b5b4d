/*
 * Applies a changed aggregation method in the background. It takes the last sync snapshot from the
 * owning listener's callback, picks the call, SMS or default contact list of the default place
 * pool according to the stored preference, reorders the contacts through a new ContactsSync and
 * collects them, then restarts the sync service and broadcasts an update. With no snapshot yet it
 * only starts SyncInitiatorService so that a sync can produce one.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.sonyericsson.place.PlaceType;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.OrderedContacts;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncInitiatorService;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncSnapshot;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactsSync;

import java.util.List;

final class AggregationMethodTask extends AsyncTask {
    /**
     * The owner of this task.
     */
    private PreferenceChangeListener owner;

    /**
     * The preferences from where this task reads the aggregation method.
     */
    private SharedPreferences preferences;

    /**
     * Main constructor for the AggregationMethodTask class.
     * 
     * @param owner
     *            The creator PreferenceChangeListener of this task.
     * @param preferences
     *            The preferences from where this task reads the aggregation
     *            method.
     */
    AggregationMethodTask(final PreferenceChangeListener owner,
            final SharedPreferences preferences) {
        super();
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override
    protected Object doInBackground(final Object[] parameters) {
        SyncSnapshot last = owner.syncController.getLastSnapshot();
        if (last != null) {
            OrderedContacts pool = last
                    .findByKey(PlaceType.DEFAULT);
            String aggregationPreference = preferences.getString(
                    "aggregation_method",
                    "all");
            List contacts = null;
            // Only "calls" and "sms" select a special list; the default "all", a missing value and
            // any unknown string all fall through to the default contacts.
            if ("calls".equals(aggregationPreference)) {
                contacts = pool.getCallContacts();
            } else if ("sms".equals(aggregationPreference)) {
                contacts = pool.getSmsContacts();
            } else {
                contacts = pool.getDefaultContacts();
            }
            ZwooshiApplication app = ZwooshiApplication.getInstance(owner.context);
            ContactsSync sync = new ContactsSync(owner.context , owner.accountTypeProvider ,
                    app.getBusyCounter() ,  app.getPlatform().getUris());
            // Ordering is updated before the contacts are collected, and the sync service restart
            // and the update broadcast come only after both.
            sync.updateOrdering(contacts);
            sync.collectContacts();
            app.startSyncService();
            app.broadcastUpdate();
        } else {
            // No sync data yet, so ask for a sync.
            owner.context.startService(new Intent(owner.context, SyncInitiatorService.class));
        }
        return null;
    }
}
