/*
 * Mutable pair of a contact's ContentValues and a float score, built on DualObjectHolder. The
 * score is kept boxed as a Float in second and can be changed in place, which aggregate does when
 * it adds recent-log scores.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.content.ContentValues;

import com.sonyericsson.zwooshi.support.DualObjectHolder;

/**
 * A pair of (contact, score) used to associate a favorite object with its
 * score.
 */
public final class ScoredContact extends DualObjectHolder {

    /**
     * Constructs a new scored contact.
     *
     * @param caller The contact values to associate with a score
     * @param callerScore The score to associate with the contact
     */
    public ScoredContact(final ContentValues caller, final float callerScore) {
        super(caller, callerScore);
    }

    /**
     * Returns the contact part of the contact/score pair.
     *
     * @return the contact
     */
    public ContentValues getValues() {
        // Returns the held instance itself, so edits to it are visible through this pair.
        return (ContentValues) this.first;
    }

    /**
     * Sets the score.
     *
     * @param callerScore The score to set
     */
    public void setScore(final float callerScore) {
        // The float is boxed to Float, which keeps the cast in getScore valid.
        this.second = callerScore;
    }

    /**
     * Returns the score of this contact.
     *
     * @return the score.
     */
    public float getScore() {
        return (Float) this.second;
    }
}
