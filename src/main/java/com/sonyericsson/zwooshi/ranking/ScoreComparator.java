/*
 * Orders ContactScores by descending score, so the highest scorer sorts first: 3.0 against 1.5
 * gives -1. Equal scores, or any NaN, compare as 0.
 */
package com.sonyericsson.zwooshi.ranking;

import java.util.Comparator;

final class ScoreComparator implements Comparator<ContactScore> {
    private ContactRanker ranker;

    ScoreComparator(ContactRanker ranker) {
        this.ranker = ranker;
    }

    public int compare(ContactScore left,
            ContactScore right) {
        if(right.getScore() > left.getScore()) {
            return 1;
        }
        return right.getScore() < left.getScore() ? -1 : 0;
    }
}
