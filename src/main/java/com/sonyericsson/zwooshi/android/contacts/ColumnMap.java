/*
 * Indexes all fifteen Columns constants by name, so a column name string such as "photo_uri"
 * resolves to the Column that reads and writes it.
 */
package com.sonyericsson.zwooshi.android.contacts;

import java.util.HashMap;

final class ColumnMap extends HashMap {

	ColumnMap() {
		// Keys come from getName, so each key always matches its column; a repeated name would
		// leave only the later column in the map.
		this.put(Columns.ID.getName(), Columns.ID);
		this.put(Columns.HIDDEN.getName(), Columns.HIDDEN);
		this.put(Columns.STARRED.getName(), Columns.STARRED);
		this.put(Columns.ORDER.getName(), Columns.ORDER);
		this.put(Columns.FIRST_NAME.getName(), Columns.FIRST_NAME);
		this.put(Columns.LAST_NAME.getName(), Columns.LAST_NAME);
		this.put(Columns.MIDDLE_NAME.getName(), Columns.MIDDLE_NAME);
		this.put(Columns.DISPLAY_NAME.getName(), Columns.DISPLAY_NAME);
		this.put(Columns.CONTACT_ID.getName(), Columns.CONTACT_ID);
		this.put(Columns.CONTACT_LOOKUP_KEY.getName(), Columns.CONTACT_LOOKUP_KEY);
		this.put(Columns.RAW_CONTACT_ID.getName(), Columns.RAW_CONTACT_ID);
		this.put(Columns.FACEBOOK_ID.getName(), Columns.FACEBOOK_ID);
		this.put(Columns.PHOTO_URI.getName(), Columns.PHOTO_URI);
		this.put(Columns.CONTEXT_STATE.getName(), Columns.CONTEXT_STATE);
		this.put(Columns.SERVER_STATE.getName(), Columns.SERVER_STATE);
	}
}
