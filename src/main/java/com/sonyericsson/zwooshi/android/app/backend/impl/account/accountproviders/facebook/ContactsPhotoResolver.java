/*
 * Maps contacts to Facebook pictures by reading the device contacts provider. For each contact
 * with an ID, PhotoIdCursorHandler reads its photo_id; a nonzero ID selects one data row, and
 * FacebookSourceIdCursorHandler yields a FacebookPhotoSource only for Facebook rows. Each hit
 * becomes a MatchedContact holding the contact and a FriendPicture, which FacebookPictureCache
 * later uses to build file names and download URLs.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Uses Contacts for resolving associations between {@link Contact}s and Facebook photos.
 */
public final class ContactsPhotoResolver implements FacebookContactSource {

    private final Context context;

    /**
     * Constructor.
     * 
     * @param theContext Used to access the {@link ContentResolver}.
     */
    public ContactsPhotoResolver(Context theContext) {
        context = theContext;
    }

    /**
     * Finds associations between {@link Contact}s and pictures on Facebook.
     * 
     * @param contacts The contacts from which to search for associated Facebook profile pictures.
     * @param accountProvider The provider whose account support is checked first.
     * @return A mapping between contacts and Facebook profile pictures.
     */
    @Override
    public final Collection getContacts(Collection contacts,
            AccountProvider accountProvider) {
        ArrayList associatedContacts = new ArrayList();
        // If the provider has no account support, the loop is skipped and an empty list is
        // returned.
        if (accountProvider.hasAccessToken(context)) {
            Iterator iterator = contacts.iterator();
            while (iterator.hasNext()) {
                Contact contact = (Contact) iterator.next();
                // Contacts without an ID cannot be looked up and are left out of the result.
                if (contact.getId() != null) {
                    Uri contactUri =
                            ContactsContract.Contacts.CONTENT_URI.buildUpon()
                                    .appendPath(contact.getId().toString()).build();
                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor contactCursor =
                            contentResolver.query(contactUri, new String[] {"photo_id"},
                                    null, null, null);
                    Long photoId =
                            (Long) CursorQuery.query(contactCursor, new PhotoIdCursorHandler(this));
                    FacebookPhotoSource facebookPhotoId = null;
                    // A null or 0 photo ID means the contact has no photo row, so the second query
                    // is not made.
                    if (photoId != null && photoId != 0) {
                        // The photo ID is a data row ID, so it is appended to the Data URI rather
                        // than the Contacts URI.
                        contactUri =
                                ContactsContract.Data.CONTENT_URI.buildUpon()
                                        .appendPath(photoId.toString()).build();
                        Cursor photoCursor =
                                contentResolver.query(contactUri, new String[] {"account_type",
                                        "sourceid", "data_version"}, null, null, null);
                        facebookPhotoId =
                                (FacebookPhotoSource) CursorQuery.query(photoCursor,
                                        new FacebookSourceIdCursorHandler(this));
                    }

                    // Only contacts whose photo row came from a Facebook account are added, so the
                    // result can be shorter than the input.
                    if (facebookPhotoId != null) {
                        FriendPicture picture =
                                new FriendPicture(facebookPhotoId.getSourceId(),
                                        facebookPhotoId.getDataVersion());
                        associatedContacts.add(new MatchedContact(contact, picture));
                    }
                }
            }
        }
        return associatedContacts;
    }
}
