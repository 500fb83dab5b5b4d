/*
 * One entry of an ordered contact list: the server id of a contact with its ranking weight.
 * ContactsSync.updateOrdering looks the raw contact up by that id and writes the weight.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

/**
 * A contact's server id paired with its weight in a ranking.
 */
public final class ContactWeight {

    private final long id;
    private final float weight;

    /**
     * @param id the server id of the contact
     * @param weight the contact's weight in the ranking
     */
    public ContactWeight(Long id, float weight) {
        this.id = id.longValue();
        this.weight = weight;
    }

    /**
     * @return the server id of the contact
     */
    public long getServerId() {
        return id;
    }

    /**
     * @return the contact's weight in the ranking
     */
    public float getWeight() {
        return weight;
    }

}
