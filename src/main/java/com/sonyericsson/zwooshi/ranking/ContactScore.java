/*
 * Immutable pair of a contact key and its summed weighted score, produced by ScoreEntryFunction
 * and ordered by ScoreComparator.
 */
package com.sonyericsson.zwooshi.ranking;

import com.sonyericsson.zwooshi.calllog.Expiry;

/**
 * Contact class to encapsulate properties required for ranking.
 */
public final class ContactScore {

    private final float score;
    private final Expiry contact;

    public ContactScore(final Expiry contact, final float score) {
        this.contact = contact;
        this.score = score;
    }

    public Expiry getContact() {
        return contact;
    }

    public float getScore() {
        return score;
    }
}
