package com.sonyericsson.zwooshi.ranking;

import java.util.Date;

/**
 * A CutoffPolicy operates on a date which causes the ranking to treat all events with a date before
 * it as zero.
 */
public interface CutoffPolicy {

	/**
	 * Generates a Date for the oldest interactions to consider.
	 *
	 * All interactions before this date are ignored.
	 *
	 * @param newest
	 *            The date of the newest interaction.
	 * @return The date of the oldest interaction to consider.
	 */
	public Date cutoffFor(Date newest);

}
