/*
 * A Guava predicate that is true for records of type CALL; RuleFactory puts it first in the
 * "calls" rule set.
 */
package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.CallType;
import com.google.common.base.Predicate;

final class CallFilter implements Predicate {
	private RuleFactory factory;
    
    CallFilter(RuleFactory factory) {
    	this.factory = factory;
    }

    public final boolean apply(Object input) {
		// An input that is not a CallRecord throws ClassCastException here, and a null input
		// throws at getType.
		CallRecord call = (CallRecord) input;		
		
		boolean result = call.getType() == CallType.CALL;
		
		return result;
	}
}
