/*
 * Named column that reads values from ContentValues or a Cursor and writes them into
 * ContentValues.
 */
package com.sonyericsson.zwooshi.android.contacts;

import android.content.ContentValues;
import android.database.Cursor;

public interface Column {

	String getName();

	Object readFromValues(ContentValues values);

	Object readFromCursor(Cursor cursor);

	void writeToValues(ContentValues values, Object object);
}
