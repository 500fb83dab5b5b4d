/*
 * A Guava predicate that RuleFactory uses to test whether a call record belongs to one given
 * Place.
 */
package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.place.Place;
import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.google.common.base.Predicate;

final class AddressFilter implements Predicate {
    private RuleFactory factory;
    private Place address;
    
    AddressFilter(RuleFactory factory, Place address) {
    	this.factory = factory;
    	this.address = address;
    }

    public final boolean apply(Object input) {
		CallRecord call = (CallRecord) input;	
		// This compares references, so only the very Place instance given at construction matches;
		// an input that is not a CallRecord fails the cast.
		return call.getAddress() == address;
	} 
}
