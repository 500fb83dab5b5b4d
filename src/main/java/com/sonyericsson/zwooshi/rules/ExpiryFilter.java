package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.Expiry;

final class ExpiryFilter implements com.google.a.c.e {
    private RuleFactory factory;
    
    ExpiryFilter(RuleFactory factory) {
    	this.factory = factory;
    }

	public final boolean a(Object input) {
		CallRecord record = (CallRecord) input;
	    Expiry expiry = record.getExpiry();
	    
	    return expiry.isExpired();
	}
}
