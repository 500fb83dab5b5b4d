/*
 * Reads the contact id of the current row of a contacts provider cursor through the fixed
 * Columns.CONTACT_ID column.
 */
package com.sonyericsson.zwooshi.android.contacts;

import android.database.Cursor;

public final class CursorValueReader {

	private CursorValueReader() {
	}

	/**
	 * Reads the contact id of the cursor's current row.
	 *
	 * @param cursor a cursor positioned on a row
	 * @return the contact id as a Long, or null when the row has no such value
	 */
	public static Object read(Cursor cursor) {
		return Columns.CONTACT_ID.readFromCursor(cursor);
	}
}
