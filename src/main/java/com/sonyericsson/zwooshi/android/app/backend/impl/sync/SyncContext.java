/*
 * The session of one interaction sync: the context, the client factory with the session's
 * authorization, the platform account authority and the SMS throttler. It opens the server entry
 * point and reads and writes the last-synced dates kept in the account's user data as decimal
 * millisecond strings, the form registration writes them in.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.throttle.Throttler;
import com.sonyericsson.zwooshi.android.app.backend.impl.http.client.ApiClientFactory;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.SyncRecord;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkClient;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.Date;
import java.util.Map;

/**
 * Session of an interaction sync.
 */
public final class SyncContext {

    private final Context context;
    private final ApiClientFactory clientFactory;
    private final AccountAuthority accountAuthority;
    private final Throttler throttler;

    /**
     * @param context the context
     * @param clientFactory the factory of the server clients
     * @param accountAuthority the platform account authority
     * @param throttler the throttler of duplicate SMS texts, may be null
     */
    public SyncContext(Context context, ApiClientFactory clientFactory,
            AccountAuthority accountAuthority, Throttler throttler) {
        this.context = context;
        this.clientFactory = clientFactory;
        this.accountAuthority = accountAuthority;
        this.throttler = throttler;
    }

    /**
     * @param url the absolute URL of the entry point
     * @return a client that starts at that entry point
     */
    public LinkClient openResource(String url) {
        return clientFactory.createClient(url);
    }

    /**
     * @param account the account
     * @param key the user data key
     * @return the date stored under the key, or null when none or unparsable
     */
    public Date getAccountDate(Account account, String key) {
        String value = AccountManager.get(context).getUserData(account, key);
        if (value == null) {
            return null;
        }
        try {
            return new Date(Long.parseLong(value));
        } catch (NumberFormatException e) {
            Log.w("ZWOOSHI-LOG", "Bad date in account data under " + key + ": " + value);
            return null;
        }
    }

    /**
     * Stores a date under the key as decimal milliseconds.
     *
     * @param account the account
     * @param key the user data key
     * @param date the date
     */
    public void setAccountDate(Account account, String key, Date date) {
        AccountManager.get(context).setUserData(account, key, Long.toString(date.getTime()));
    }

    /**
     * Attaches to the record the device contact of the number, found through the phone lookup and
     * read by InteractionContactLoader. Each number is looked up once per map; a number without a
     * contact is remembered as null, and an empty number is not looked up.
     *
     * @param resolver the resolver of the device contacts
     * @param number the phone number of the interaction
     * @param name the name the log gives the number, or null
     * @param results the contacts found so far, by number
     * @param record the record to attach the contact to
     */
    void attachContact(ContentResolver resolver, String number, String name, Map results,
            SyncRecord record) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (!results.containsKey(number)) {
            Cursor cursor = resolver.query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY},
                    null, null, null);
            CursorQuery.query(cursor, new InteractionContactLoader(this, name, resolver, number,
                    name, results, number, record));
            if (!results.containsKey(number)) {
                results.put(number, null);
            }
        } else {
            record.setRemoteContact((RemoteContact) results.get(number));
        }
    }

    /**
     * @return the context of the session
     */
    Context getContext() {
        return context;
    }

    /**
     * @return the throttler of duplicate SMS texts, may be null
     */
    Throttler getThrottler() {
        return throttler;
    }

}
