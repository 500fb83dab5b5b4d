/*
 * Creates the PendingIntent sent when a widget contact is tapped: a broadcast to the widget
 * provider class. When a contact has a lookup key accepted by StringUtils.isNotBlank, the intent carries a contacts
 * lookup URI, the lookup key as the lookupkey extra and the platform's action. Otherwise it is a bare
 * broadcast to the provider class.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

import org.apache.commons.lang3.StringUtils;

public final class ContactIntents {

    /**
     * Creates a PendingIntent for a provided contact.
     *
     * @param context
     *            is the context as a element of setting an intent
     * @param contact
     *            is a contact that you want an intent to
     * @param appWidgetProviderClass
     *            is the widget provider class for the home broadcast
     * @return a pending intent based on the contact
     */
    public static PendingIntent createContactIntent(final Context context, Contact contact,
                                                   Class appWidgetProviderClass) {
        final Intent intent = new Intent();
        // The explicit class is set before the try block, so even when building the URI fails, the
        // broadcast still goes to the provider.
        intent.setClass(context, appWidgetProviderClass);

        try {
            if (contact != null) {
                String lookupKey = contact.getEntityName();
                if (StringUtils.isNotBlank(lookupKey)) {
                    // Lookup uri of the contact, with its id appended when known
                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

                    AccountProviderInfo providerInfo =
                            ZwooshiApplication.getInstance(context).getPlatform().getActions();

                    Long id = contact.getId();
                    // The id is appended only when it is positive. For example, id 42 gives the
                    // lookup URI for the key followed by /42, while a null or 0 id leaves the
                    // bare lookup URI.
                    Uri personUri = (id != null && id > 0) ?
                            ContentUris.withAppendedId(lookupUri, id) : lookupUri;
                    intent.setData(personUri);
                    intent.putExtra(
                            "com.sonyericsson.zwooshi.lookupkey",
                            contact.getEntityName());
                    // Explicitly set supported action for intent
                    intent.setAction(providerInfo.pickContactAction());
                }
            }
        } catch (Exception e) {
            Log.w("ZWOOSHI-LOG", "Error when creating lookup uri for contact.");
        }
        // Request code 0 and no flags are used for every contact. Intents that differ only in
        // their extras resolve to the same PendingIntent, so contacts with different lookup data
        // produce different PendingIntents.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
