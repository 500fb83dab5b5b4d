package com.sonyericsson.zwooshi.ranking;

import com.sonyericsson.zwooshi.calllog.CallRecord;

import java.util.Date;

/**
 * Interface for components that weight CallRecords.
 */
public interface InteractionWeight {

	/**
	 * Gives back a factor for relevance of the given interaction.
	 *
	 * @param newest
	 *            the date of the newest interaction.
	 * @param callRecord
	 *            the interaction to weight.
	 *
	 */
	float weight(Date newest, CallRecord callRecord);
}
