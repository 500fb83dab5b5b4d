/*
 * Pairs a Facebook photo's source ID with its data version, kept in the inherited first and second
 * fields; both serve as parts of the cached picture file name.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import com.sonyericsson.zwooshi.support.DualObjectHolder;

/**
 * Links the ID for the source of a Facebook photo to the data version.
 */
public final class FacebookPhotoSource extends DualObjectHolder {

    /**
     * Immutable holder for information associated with a Facebook photo.
     * 
     * @param id The identifier for the source of the Facebook photo.
     * @param version The last revision of the data was identified by this version.
     */
    public FacebookPhotoSource(String id, String version) {
        super(id, version);
    }

    /**
     * Gets the identifier for the Facebook photo.
     * 
     * @return The identifier for the Facebook photo.
     */
    public final String getSourceId() {
        // The cast relies on the constructor having stored a String as first.
        return (String) first;
    }

    /**
     * Gets the version ID for the source of the Facebook photo.
     * 
     * @return The data version of the photo.
     */
    public final String getDataVersion() {
        // The cast relies on the constructor having stored a String as second.
        return (String) second;
    }

}
