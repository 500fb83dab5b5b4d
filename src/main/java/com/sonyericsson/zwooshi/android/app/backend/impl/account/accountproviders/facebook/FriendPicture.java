/*
 * Pairs a Facebook friend id with the hash of that friend's picture value as a string. loadFriends
 * builds it, and matchContacts copies the id onto the matched contact.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

public final class FriendPicture {
    /**
     * The picture hash, the hash code of the picture value as a string.
     */
    public String pictureHash;

    /**
     * The facebook id.
     */
    public String id;

    /**
     * Creates a new instance of this class.
     * @param id The id to use.
     * @param pictureHash The picture hash code.
     */
    public FriendPicture(final String id, final String pictureHash) {
        this.id = id;
        this.pictureHash = pictureHash;
    }
}
