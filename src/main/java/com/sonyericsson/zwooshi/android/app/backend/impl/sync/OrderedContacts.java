/*
 * Turns rankings into ordered contact lists. Each ranking from RankedData holds indexes into
 * contactIds plus a parallel weight array. toContactList turns one ranking into ContactWeight
 * entries, keeping the ranking's order, and the three getters apply it to the default, call and
 * SMS rankings.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a set of contacts ordered into several different categories.
 */
public final class OrderedContacts {

    private final List contactIds;
    private final RankedData rankings;

    public OrderedContacts(List contactIds, RankedData rankings) {
        this.contactIds = contactIds;
        this.rankings = rankings;
    }

    /**
     * Walks the ranking in order, so the i-th index picks a contactIds entry and is paired with
     * the i-th weight. Indexes outside 0..size-1 are logged and dropped, so the result can be
     * shorter than the ranking; for example, indexes [2, 5, 0] over three ids give two entries,
     * for ids 2 and 0.
     */
    private List toContactList(IndexedWeights weights) {
        int[] orderedIndexes = weights.getIndexes();
        List weightedContacts = new ArrayList(orderedIndexes.length);
        for (int i = 0; i < orderedIndexes.length; i++) {
            int index = orderedIndexes[i];

            if (index < 0 || index >= contactIds.size()) {
                Log.e("ZWOOSHI-LOG", "Got out of bounds ordering " + index + " for a list of contacts"
                        + " with only " + contactIds.size() + " entries.");
            } else {
                weightedContacts.add(new ContactWeight((Long)contactIds.get(index), weights
                        .getWeights()[i]));
            }
        }
        return weightedContacts;
    }

    public List getDefaultContacts() {
        return toContactList(rankings.getDefault());
    }

    public List getCallContacts() {
        return toContactList(rankings.getCalls());
    }

    public List getSmsContacts() {
        return toContactList(rankings.getSms());
    }

}
