package com.sonyericsson.zwooshi.calllog;

public interface Expiry {
	boolean isExpired();
}
