/*
 * One result item of FacebookContactFetcher.getContacts: the phone contact, already given the
 * friend's Facebook id, together with the FriendPicture it was matched to.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;

public final class MatchedContact {
    /**
     * The contact found using the matched Facebook id.
     */
    public Contact contact;
    /**
     * The facebook picture found using the matched Facebook id.
     */
    public FriendPicture picture;

    /**
     * Creates a new instance of this class.
     * @param contact The {@link Contact} found using
     * the supplied {@link com.sonyericsson.zwooshi.android.app.backend.impl.account.
     * com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.FriendPicture}.
     * @param picture The {@link com.sonyericsson.zwooshi.android.app.backend.impl.account.
     * com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.FriendPicture}.
     */
    public MatchedContact(final Contact contact, final FriendPicture picture) {
        // Both references are stored as given, so this is the same contact object the caller
        // passed into getContacts.
        this.contact = contact;
        this.picture = picture;
    }

}
