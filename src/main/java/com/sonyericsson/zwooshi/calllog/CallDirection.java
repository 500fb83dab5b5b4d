/*
 * The three directions a CallRecord reports; MissedCallFilter tests for MISSED.
 */
package com.sonyericsson.zwooshi.calllog;

public enum CallDirection {
	INCOMING,
	OUTGOING,
	MISSED,
}
