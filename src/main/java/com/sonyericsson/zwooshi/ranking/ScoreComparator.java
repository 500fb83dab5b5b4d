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

    public int compare(ContactScore contactScore,
            ContactScore contactScore1) {
        if(contactScore1.getScore() > contactScore.getScore()) {
            return 1;
        }
        return contactScore1.getScore() < contactScore.getScore() ? -1 : 0;
    }
}
