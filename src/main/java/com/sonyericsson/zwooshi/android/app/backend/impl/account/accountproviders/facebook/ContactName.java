/*
 * Holds a phone contact's first and last name in the form produced by
 * FacebookContactFetcher.normalize, so matchContacts compares them in the same form as a friend's
 * normalized names.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;

final class ContactName {
    /**
     * Representation of a Android first name. Normalized to be used when matching contacts.
     */
    public String firstName;

    /**
     * Representation of a Android last name. Normalized to be used when matching contacts.
     */
    public String lastName;

    /**
     * Takes a contact and extracts first and last name and normalizes them to be used when
     * matching it with a facebook contact.
     * @param contact The contact to extract names from.
     */
    public ContactName(final Contact contact) {
        // Both names go through the same normalize used for Facebook names; whether each result
        // passes StringUtils.isBlank decides which matching rule matchContacts applies.
        firstName = FacebookContactFetcher.normalize(contact.getName().getFirstName());
        lastName = FacebookContactFetcher.normalize(contact.getName().getLastName());
    }
}
