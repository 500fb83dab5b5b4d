package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.ContactKey;

final class ExpiryFilter implements com.google.a.c.e {
    private RuleFactory factory;
    
    ExpiryFilter(RuleFactory factory) {
    	this.factory = factory;
    }

	public final boolean a(Object input) {
		CallRecord record = (CallRecord) input;
	    ContactKey contact = record.getContact();
	    
	    return contact.isFavorite();
	}
}
