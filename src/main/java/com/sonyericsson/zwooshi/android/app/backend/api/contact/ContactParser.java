/*
 * Turns raw ContentValues rows into Contact objects. parse reads every column through the Columns
 * accessors and picks the ContactName constructor by whether a raw contact id is present. It then
 * builds the Contact and sets its Facebook id. parseAll hands the whole collection to Collections2.transform together
 * with a ContactTransform, whose b method calls parse.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.contact;

import android.content.ContentValues;
import android.net.Uri;

import com.google.common.collect.Collections2;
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
        final String aLookUpKey = (String) Columns.CONTACT_LOOKUP_KEY.readFromValues(pContactValues);
        final Long aContactId = (Long) Columns.CONTACT_ID.readFromValues(pContactValues);
        final Long aRawContactId = (Long) Columns.RAW_CONTACT_ID.readFromValues(pContactValues);
        final boolean aIsFavorite = (Boolean) Columns.STARRED.readFromValues(pContactValues);

        final String aDisplayName = (String) Columns.DISPLAY_NAME.readFromValues(pContactValues);
        final String aFirstName = (String) Columns.FIRST_NAME.readFromValues(pContactValues);
        final String aLastName = (String) Columns.LAST_NAME.readFromValues(pContactValues);
        final String aMiddleName = (String) Columns.MIDDLE_NAME.readFromValues(pContactValues);
        final String aFacebookId = (String) Columns.FACEBOOK_ID.readFromValues(pContactValues);
        
        final Uri aPhotoUri = (Uri) Columns.PHOTO_URI.readFromValues(pContactValues);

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
        return Collections2.transform(pRawResults, new ContactTransform());
    }
}
