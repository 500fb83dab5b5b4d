/*
 * Supplies a single authority string; SmartAccountAuthority returns a fixed one.
 */
package com.sonyericsson.zwooshi.android.contacts;

public interface AccountAuthority {
    String getAuthority();
}
