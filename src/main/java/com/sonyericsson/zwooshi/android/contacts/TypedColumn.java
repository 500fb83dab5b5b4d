/*
 * Describes one named, typed column and converts its values between Android ContentValues,
 * database cursors and Java objects. The constructor limits the type to String, Uri, Long, Integer
 * or Boolean, and every read or write branches on that type. Booleans read as true from "1" or a
 * case-insensitive "true" and as false otherwise. Uri values travel as strings.
 */
package com.sonyericsson.zwooshi.android.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * This class is used to define Columns in the Contacts Content Providers.
 */
final class TypedColumn implements Column {

	private final String name;
	private final Class<?> type;

	TypedColumn(String name, Class<?> type) {
		// The type is checked before the name, so a bad type is reported even when the name is
		// also blank.
		if (type != String.class && type != Uri.class) {
			if (type != Long.class && type != Integer.class) {
				if (type != Boolean.class) {
					throw new IllegalArgumentException("Unsupported type: " + type);
				}
			}
		}

		// Blank names such as "  " are rejected, since trim leaves them empty.
		if (name != null && name.trim().length() != 0) {
			this.name = name;
			this.type = type;
		} else {
			throw new IllegalArgumentException("Column must have a name.");
		}
	}

	public final Object readFromValues(ContentValues values) {
		Object result = null;
		// A null values yields null rather than throwing.
		if (values != null) {
			if (this.type == String.class) {
				result = this.type.cast(values.getAsString(this.name));
			} else if (this.type == Long.class) {
				result = this.type.cast(values.getAsLong(this.name));
			} else if (this.type == Integer.class) {
				result = this.type.cast(values.getAsInteger(this.name));
			} else if (this.type == Boolean.class) {
				// A missing key reads as false, not null.
				if (values.containsKey(this.name)) {
					String strVal = values.getAsString(this.name);
					if ("1".equals(strVal)) {
						result = this.type.cast(Boolean.valueOf(true));
					} else {
						// Boolean.valueOf returns true only for "true" in any case; "0", "yes" or
						// a stored null all give false.
						result = this.type.cast(Boolean.valueOf(strVal));
					}
				} else {
					result = this.type.cast(Boolean.valueOf(false));
				}
			} else {
				if (this.type != Uri.class) {
					throw new IllegalStateException("Unsupported type: " + this.type.getName());
				}
				String strVal = values.getAsString(this.name);
				// A stored null or absent Uri string gives null.
				if (strVal != null) {
					result = this.type.cast(Uri.parse(strVal));
				}
			}
		}

		return result;
	}

	public final Object readFromCursor(final Cursor cursor) {
		Object result = null;

		// cursor must be valid and positioned on a row:
		if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {

			int columnIndex;
			try {
				// A column the cursor lacks makes this return null instead of propagating the
				// exception.
				columnIndex = cursor.getColumnIndexOrThrow(this.name);
			} catch (IllegalArgumentException e) {
				return result;
			}

			if (this.type == Uri.class) {
				if (!cursor.isNull(columnIndex)) {
					result = this.type.cast(Uri.parse(cursor.getString(columnIndex)));
				}
			} else if (this.type == String.class) {
				if (!cursor.isNull(columnIndex)) {
					result = this.type.cast(cursor.getString(columnIndex));
				}
			} else if (this.type == Long.class) {
				if (!cursor.isNull(columnIndex)) {
					result = this.type.cast(Long.valueOf(cursor.getLong(columnIndex)));
				}
			} else if (this.type == Integer.class) {
				if (!cursor.isNull(columnIndex)) {
					Integer intVal = Integer.valueOf(cursor.getInt(columnIndex));
					result = this.type.cast(intVal);
				}
			} else {
				if (this.type != Boolean.class) {
					throw new IllegalStateException("Unsupported type: " + this.type.getName());
				}

				// Unlike the other types, a SQL NULL boolean reads as false rather than null.
				if (cursor.isNull(columnIndex)) {
					result = this.type.cast(Boolean.valueOf(false));
				} else {
					String strVal = cursor.getString(columnIndex);
					if ("1".equals(strVal)) {
						result = this.type.cast(Boolean.valueOf(true));
					} else {
						result = this.type.cast(Boolean.valueOf(strVal));
					}
				}
			}
		}

		return result;
	}

	public final String getName() {
		return this.name;
	}

	public final void writeToValues(final ContentValues values, final Object object) {
		// A null values is ignored; an object of the wrong class throws ClassCastException from
		// the cast.
		if (values != null) {
			if (this.type == String.class) {
				values.put(this.name, (String) String.class.cast(object));
			} else if (this.type == Long.class) {
				values.put(this.name, (Long) Long.class.cast(object));
			} else if (this.type == Integer.class) {
				values.put(this.name, (Integer) Integer.class.cast(object));
			} else if (this.type == Boolean.class) {
				values.put(this.name, (Boolean) Boolean.class.cast(object));
			} else {
				if (this.type != Uri.class) {
					throw new IllegalStateException("Unsupported type: " + this.type.getName());
				}

				// Uri values are stored in their string form, which the read methods parse back; a
				// null Uri is stored as null.
				values.put(this.name, object == null ? null : object.toString());
			}
		}
	}
}
