package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.place.Place;
import com.sonyericsson.zwooshi.calllog.CallRecord;

final class AddressFilter implements com.google.a.c.e {
    private RuleFactory factory;
    private Place address;
    
    AddressFilter(RuleFactory factory, Place address) {
    	this.factory = factory;
    	this.address = address;
    }

    public final boolean a(Object input) {
		CallRecord call = (CallRecord) input;	
		return call.getAddress() == address;
	} 
}
