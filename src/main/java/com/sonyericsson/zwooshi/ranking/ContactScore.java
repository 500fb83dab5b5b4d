/*
 * Immutable pair of a contact key and its summed weighted score, produced by ScoreEntryFunction
 * and ordered by ScoreComparator.
 */
package com.sonyericsson.zwooshi.ranking;

import com.sonyericsson.zwooshi.calllog.ContactKey;

/**
 * Contact class to encapsulate properties required for ranking.
 */
public final class ContactScore {

    private final float score;
    private final ContactKey contact;

    public ContactScore(final ContactKey contact, final float score) {
        this.contact = contact;
        this.score = score;
    }

    public ContactKey getContact() {
        return contact;
    }

    public float getScore() {
        return score;
    }
}
