/*
 * Moves the cutoff back 30 days from the newest interaction's time.
 */
package com.sonyericsson.zwooshi.ranking;

import java.util.Date;

/**
 * CutoffPolicy which means: 30 days back.
 */
public final class RollingWindowCutoffPolicy implements CutoffPolicy {

	private final static long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
	private final long days;

	public RollingWindowCutoffPolicy() {
		super();
		this.days = 30;
	}

	@Override
	public Date cutoffFor(final Date newest) {
		// 30 × 86,400,000 gives 2,592,000,000 ms, computed in long because days is a long.
		return new Date(newest.getTime() - days * MILLIS_PER_DAY);
	}

}
