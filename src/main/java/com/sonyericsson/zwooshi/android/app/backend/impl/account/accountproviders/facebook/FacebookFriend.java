/*
 * One entry of the friend list as loadFriends parses it. The raw names are used in log messages,
 * the normalized names are what matchContacts compares against, and the FriendPicture supplies the
 * id copied onto a matched contact. loadFriends keys entries by raw "first last", so two friends
 * with identical raw names never both appear.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

public final class FacebookFriend {
    /**
     * The relevant Facebook profile picture hash code and ID.
     */
    public FriendPicture picture;

    /**
     * A Facebook contacts first name.
     */
    public String firstName;

    /**
     * A Facebook contacts last name.
     */
    public String lastName;

    /**
     * Representation of the Facebook first name normalized for comparison with contacts.
     */
    public String normalizedFirstName;

    /**
     * Representation of the Facebook last name normalized for comparison with contacts.
     */
    public String normalizedLastName;

    /**
     * Creates a new instance of this class.
     * @param picture The {@link FriendPicture} with picture hash and id.
     * @param firstName Facebook first name of the contact that this picture is associated with.
     * @param lastName Facebook last name of the contact that this picture is associated with.
     * @param normalizedFirstName Normalized representation of the Facebook first name
     * of the contact that this picture is associated with.
     * @param normalizedLastName Normalized representation of the Facebook last name
     * of the contact that this picture is associated with.
     */
    public FacebookFriend(final FriendPicture picture,
            final String firstName,
            final String lastName,
            final String normalizedFirstName,
            final String normalizedLastName) {
        // The normalized names are passed in, not computed here. loadFriends supplies
        // normalize(firstName) and normalize(lastName), so both sides of every comparison use the
        // same rule.
        this.picture = picture;
        this.firstName = firstName;
        this.lastName = lastName;
        this.normalizedFirstName = normalizedFirstName;
        this.normalizedLastName = normalizedLastName;
    }
}
