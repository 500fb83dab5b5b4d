package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.CallType;

final class SmsFilter implements com.google.a.c.e {
	private RuleFactory factory;
    
    SmsFilter(RuleFactory factory) {
    	this.factory = factory;
    }

    public final boolean a(Object input) {
		CallRecord call = (CallRecord) input;		
		
		boolean result = call.getType() == CallType.SMS;
		
		return result;
	}
}
