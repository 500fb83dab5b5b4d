package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.zwooshi.calllog.CallDirection;
import com.sonyericsson.zwooshi.calllog.CallRecord;

final class MissedCallFilter implements com.google.a.c.e {
	private RuleFactory factory;
    
    MissedCallFilter(RuleFactory factory) {
    	this.factory = factory;
    }

    public final boolean a(Object input) {
		CallRecord call = (CallRecord) input;		
		
		boolean result = call.getDirection() == CallDirection.MISSED;
		
		return result;
	}
}
