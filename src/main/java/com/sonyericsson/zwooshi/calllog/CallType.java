/*
 * The kind of record, SMS or CALL, which SmsFilter and CallFilter test.
 */
package com.sonyericsson.zwooshi.calllog;

public enum CallType {
	SMS,
	CALL,
}
