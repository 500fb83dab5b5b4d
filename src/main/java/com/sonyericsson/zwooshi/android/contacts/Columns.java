/*
 * Fixed set of typed column definitions. Each constant is a TypedColumn whose constructor
 * validates its name and type when this class loads, so a bad entry fails class initialization.
 */
package com.sonyericsson.zwooshi.android.contacts;

import android.net.Uri;

public final class Columns {

	public static final Column ID = new TypedColumn("_id", Long.class);
	public static final Column SERVER_STATE = new TypedColumn("server_state", String.class);
	public static final Column CONTEXT_STATE = new TypedColumn("context_state", String.class);
	/**
	 * Boolean columns read "1" or "true" as true and a missing or null value as false.
	 */
	public static final Column HIDDEN = new TypedColumn("hidden", Boolean.class);
	public static final Column STARRED = new TypedColumn("starred", Boolean.class);
	public static final Column ORDER = new TypedColumn("order", Integer.class);
	public static final Column FIRST_NAME = new TypedColumn("first_name", String.class);
	public static final Column LAST_NAME = new TypedColumn("last_name", String.class);
	public static final Column MIDDLE_NAME = new TypedColumn("middle_name", String.class);
	public static final Column DISPLAY_NAME = new TypedColumn("display_name", String.class);
	public static final Column CONTACT_ID = new TypedColumn("contact_id", Long.class);
	public static final Column CONTACT_LOOKUP_KEY = new TypedColumn("contact_lookup_key", String.class);
	public static final Column RAW_CONTACT_ID = new TypedColumn("raw_contact_id", Long.class);
	/**
	 * The only Uri-typed column; its value is stored as a string and parsed back on read.
	 */
	public static final Column PHOTO_URI = new TypedColumn("photo_uri", Uri.class);
	public static final Column FACEBOOK_ID = new TypedColumn("facebook_id", String.class);
}
