/*
 * Keeps the call records whose contact is a favorite, as a raw Guava Predicate.
 */
package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.ContactKey;
import com.google.common.base.Predicate;

final class FavoriteFilter implements Predicate {
    private RuleFactory factory;
    
    FavoriteFilter(RuleFactory factory) {
    	this.factory = factory;
    }

	/**
	 * Input must be a CallRecord whose contact is not null, or the cast or the isFavorite call
	 * throws.
	 */
	public final boolean apply(Object input) {
		CallRecord record = (CallRecord) input;
	    ContactKey contact = record.getContact();
	    
	    return contact.isFavorite();
	}
}
