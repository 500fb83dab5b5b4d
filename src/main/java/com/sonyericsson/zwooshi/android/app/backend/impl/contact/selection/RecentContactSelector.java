/*
 * Builds a page of recent contacts by ranking the people found in the device's call and SMS
 * history. selectContactsFromLog opens both logs as cursors and wraps them in a CallAndSmsLog,
 * whose iterator merges calls and messages newest first. It hands that log, the "all" rule set and
 * a cutoff policy to a ContactRanker. loadPage then passes the ranked result through
 * selectWithFallback, which removes duplicate contacts and pads a short page with other recent
 * rows. storeContactData writes a contact's display name and image data into the shared contacts
 * sync cache.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import com.google.common.collect.Lists;
import com.sonyericsson.place.PlaceType;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactQueries;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.InteractionColumns;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactJsonCache;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;
import com.sonyericsson.zwooshi.ranking.ContactRanker;
import com.sonyericsson.zwooshi.ranking.CutoffPolicy;
import com.sonyericsson.zwooshi.ranking.RollingWindowCutoffPolicy;
import com.sonyericsson.zwooshi.rules.RuleFactory;

import org.apache.commons.io.IOUtils;

import org.json.JSONObject;

import static com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries.getDisplayName;
import static com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries.getPhotoDataJson;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects recent contacts.
 */
public final class RecentContactSelector extends ContactSelectorBase {
    /**
     * Creates a new {@code RecentContactSelector}.
     * @param context an Android {@code Context}
     * @param uris the {@code ProviderUris}
     * @param resolver the CR
     * @param filter the filter to use
     */
    public RecentContactSelector(Context context, ProviderUris uris, ContentResolver resolver,
                                 ContactQueries filter) {
        super(context, uris, resolver, filter);
    }

    /**
     * Stores the display name and image data of a contact in the contacts sync cache.
     * @param contactsSync the contacts sync cache
     * @param contactId the contact id
     */
    void storeContactData(ContactJsonCache contactsSync, Long contactId) {
        // The map uses two keys, "display_name" and "image_data", and both values are read fresh
        // from the resolver on every call.
        Map data = new HashMap();
        String displayName = getDisplayName(this.resolver, contactId.longValue());
        JSONObject imageData = getPhotoDataJson(this.resolver, contactId.longValue());
        data.put("display_name", displayName);
        data.put("image_data", imageData);
        // The entry is stored under the contact id, so a later call for the same id with the same
        // cache replaces the earlier map.
        contactsSync.updateJson(contactId, data);
    }

    /**
     * page is used twice: as the ranking limit, and as the target size in selectWithFallback,
     * where a result with fewer than page rows is padded.
     */
    protected final List loadPage(int page) {
        List selectedContacts = selectContactsFromLog(page, new RollingWindowCutoffPolicy());
        String msg = "selectContacts.contacts: " + selectedContacts.size();
        // The ranked list goes to Lists.transform together with a ContactIdExtractor, and that outcome is what
        // selectWithFallback removes duplicates from and pads.
        return selectWithFallback(page, Lists.transform(selectedContacts, new ContactIdExtractor(this)));
    }

    /**
     * Ranks the contacts found in the call and SMS logs.
     * @param limit the maximum number of contacts
     * @param cutoffPolicy the cutoff policy used when ranking
     * @return the selected contacts
     */
    public final List selectContactsFromLog(int limit, CutoffPolicy cutoffPolicy) {
        // The "all" rule set for PlaceType.DEFAULT is used here; no other place type is ever
        // chosen.
        Collection rules = (Collection) new RuleFactory().getRuleSets(PlaceType.DEFAULT).get("all");
        List contacts = new ArrayList();
        // CallSmsIterator looks up the date, type, read and address columns by name, so this
        // projection must contain them or building the iterator throws.
        String[] smsProjection = (String[]) InteractionColumns.PROJECTION.toArray(
                new String[InteractionColumns.PROJECTION.size()]);
        // Both cursors must come back newest first, because CallSmsIterator merges them on the
        // assumption that each stream is already in descending order.
        Cursor call = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{
                CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.NEW,
                CallLog.Calls.CACHED_NAME
        }, null, null, "DATE DESC");
        Cursor sms = resolver.query(Uri.parse("content://sms"), smsProjection, null, null,
                "date DESC");
        // ContentResolver.query may return null. An empty MatrixCursor with the same columns takes
        // its place, so the column lookups still succeed and the merged log simply has no calls.
        if (call == null) {
            call = new MatrixCursor(new String[]{
                    CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.NEW,
                    CallLog.Calls.CACHED_NAME
            });
        }
        if (sms == null) {
            sms = new MatrixCursor(smsProjection);
        }
        // The log takes its ProviderUris from the platform, not from this selector's uris
        // field.
        CallAndSmsLog log = new CallAndSmsLog(this.resolver,
                ZwooshiApplication.getInstance(this.context).getPlatform()
                        .getUris(), call, sms);
        try {
            ContactJsonCache contactsSync = ZwooshiApplication.getInstance(
                    this.context).getContactJsonCache();
            // contacts starts empty. Whatever ranker.rank puts into it, keeping at most limit
            // entries under the cutoff policy, is what gets mapped below.
            ContactRanker ranker = new ContactRanker(cutoffPolicy, limit);
            ranker.rank(contacts, rules, log);

            // Each ranked contact is paired with the contacts sync cache through ContactSyncMapper
            // before the list is returned.
            return Lists.transform(contacts, new ContactSyncMapper(this, contactsSync));
        } finally {
            // log owns both cursors. It is handed to IOUtils.closeQuietly in finally, so this happens whether
            // ranking succeeds or throws.
            IOUtils.closeQuietly((Closeable) log);
        }
    }
}
