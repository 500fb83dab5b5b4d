/*
 * A read-only view of one logged interaction: its Place, type, direction, contact key and date.
 */
package com.sonyericsson.zwooshi.calllog;

import com.sonyericsson.place.Place;

import java.util.Date;

public interface CallRecord {

	public Place getAddress();

	public CallType getType();
	
	public CallDirection getDirection();
	
	public ContactKey getContact();

	public Date getDate();

}
