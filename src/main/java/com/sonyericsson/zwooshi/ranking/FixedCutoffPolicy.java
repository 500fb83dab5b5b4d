/*
 * Cutoff policy that ignores the newest date and always returns the date copied at construction.
 */
package com.sonyericsson.zwooshi.ranking;

import java.util.Date;

public final class FixedCutoffPolicy implements CutoffPolicy {

    private final Date date;

    public FixedCutoffPolicy(Date date) {
        super();
        this.date = (Date) date.clone();
    }

    @Override
    public Date cutoffFor(Date newest) {
        return date;
    }

}
