/*
 * Turns raw ContentValues rows into Contact objects. parse reads every column through the Columns
 * accessors and picks the ContactName constructor by whether a raw contact id is present. It then
 * builds the Contact and sets its Facebook id. parseAll hands the whole collection to t.a together
 * with a ContactTransform, whose b method calls parse.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.contact;

import android.content.ContentValues;
import android.net.Uri;

import com.google.a.a.t;
import com.sonyericsson.zwooshi.android.contacts.Columns;

import java.util.Collection;

public final class ContactParser
{
    /**
     * Parse a contact out of the given content values.
     *
     * @param pContactValues
     *            The raw data of the contact.
     * @return The parsed contact.
     */
    public static Contact parse(final ContentValues pContactValues)
    {
        final String aLookUpKey = Columns.CONTACT_LOOKUP_KEY.getValue(pContactValues);
        final Long aContactId = Columns.CONTACT_ID.getValue(pContactValues);
        final Long aRawContactId = Columns.RAW_CONTACT_ID.getValue(pContactValues);
        final boolean aIsFavorite = Columns.STARRED.getValue(pContactValues);

        final String aDisplayName = Columns.DISPLAY_NAME.getValue(pContactValues);
        final String aFirstName = Columns.FIRST_NAME.getValue(pContactValues);
        final String aLastName = Columns.LAST_NAME.getValue(pContactValues);
        final String aMiddleName = Columns.MIDDLE_NAME.getValue(pContactValues);
        final String aFacebookId = Columns.FACEBOOK_ID.getValue(pContactValues);
        
        final Uri aPhotoUri = Columns.PHOTO_URI.getValue(pContactValues);

        // TODO: Consider using the STRUCTURED_NAME's DISPLAY_NAME instead of
        // Display name when raw_contact_id is empty ?
        final ContactName aContactName = aRawContactId == null ? new ContactName(aDisplayName) : new ContactName(
                aFirstName,
                aLastName,
                aMiddleName,
                aDisplayName);

        // The lookup key, not the display name, is passed as the NamedEntity name, so Contact
        // equality and hashing follow the lookup key. With no raw contact id, the ContactName
        // carries only the display name, with empty first, middle and last parts.
        final Contact aContact = new Contact(aContactId, aContactName, aLookUpKey, aRawContactId, aPhotoUri, aIsFavorite);

        aContact.setFacebookId(aFacebookId);

        return aContact;
    }

    public static Collection<Contact> parseAll(final Collection<ContentValues> pRawResults)
    {
        return t.a(pRawResults, new ContactTransform());
    }
}
