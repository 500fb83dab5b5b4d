/*
 * A Guava predicate that is true only for records whose direction is MISSED; RuleFactory's
 * missed-call rule pairs it with a steep decay curve.
 */
package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.zwooshi.calllog.CallDirection;
import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.google.common.base.Predicate;

final class MissedCallFilter implements Predicate {
	private RuleFactory factory;
    
    MissedCallFilter(RuleFactory factory) {
    	this.factory = factory;
    }

    /**
     * The input must be a CallRecord, or the cast below throws.
     */
    public final boolean apply(Object input) {
		CallRecord call = (CallRecord) input;		
		
		boolean result = call.getDirection() == CallDirection.MISSED;
		
		return result;
	}
}
