/*
 * Copies cursors of ContentValues rows, writes them to and reads them from object streams.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.serialization;

import android.content.ContentValues;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.cursor.ContentValuesCursor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for serializing data objects.
 */
public final class CursorSerializer {

    /**
     * Copies the supplied cursor.
     * @param cursor The cursor to copy. Must use {@link ContentValues ContentValues} for contents.
     * @return A copy of the original cursor.
     */
    public static ContentValuesCursor copy(final ContentValuesCursor cursor) {
        String[] columns = cursor.getColumnNames();
        String[] newColumns = new String[columns.length];
        System.arraycopy(columns, 0, newColumns, 0, columns.length);
        List rows = cursor.getRows();
        ArrayList newRows = new ArrayList<ContentValues>(rows.size());

        ContentValuesCursor newCursor = new ContentValuesCursor(newColumns, newRows);

        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            ContentValues row = (ContentValues) rowIterator.next();
            ContentValues newRow = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                CursorSerializer.putValue(newRow, column, row.get(column));
            }
            newRows.add(newRow);
        }

        return newCursor;
    }

    /**
     * Recreate a cursor from stream.
     * @param stream The object stream to read the cursor from.
     * @return A recreated cursor.
     * @throws IOException If the stream can't be read properly.
     * @throws ClassNotFoundException If a class was not found in the stream being recreated.
     */
    public static ContentValuesCursor readFrom(final ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        String[] columnNames = (String[]) stream.readObject();
        int rowCount = stream.readInt();
        ArrayList rows = new ArrayList<ContentValues>(rowCount);
        for (int i = 0; i < rowCount; i++) {
            ContentValues row = new ContentValues();
            for (int j = 0; j < columnNames.length; j++) {
                String columnName = columnNames[j];
                CursorSerializer.putValue(row, columnName, stream.readObject());
            }
            rows.add(row);
        }
        return new ContentValuesCursor(columnNames, rows);
    }

    /**
     * Writes the value into the ContentValues, making sure no exceptions due to type
     * conversion are thrown.
     * For now, only some types are supported - everything else get converted to a String.
     * If the value is null, {@link ContentValues#putNull(String)} is called.
     * @param cv The ContentValues to write into.
     * @param key Target key to write to.
     * @param value The value.
     */
    public static void putValue(final ContentValues cv, final String key, final Object value) {
        if (value == null) {
            cv.putNull(key);
        } else {
            Class type = value.getClass();
            if (type == Byte.class) {
                cv.put(key, Byte.class.cast(value));
            } else if (type == Short.class) {
                cv.put(key, Short.class.cast(value));
            } else if (type == Integer.class) {
                cv.put(key, Integer.class.cast(value));
            } else if (type == Long.class) {
                cv.put(key, Long.class.cast(value));
            } else if (type == Float.class) {
                cv.put(key, Float.class.cast(value));
            } else if (type == Double.class) {
                cv.put(key, Double.class.cast(value));
            } else if (type == Boolean.class) {
                cv.put(key, Boolean.class.cast(value));
            } else if (type == byte[].class) {
                cv.put(key, byte[].class.cast(value));
            } else if (type == Long.class) {
                cv.put(key, Long.class.cast(value));
            } else {
                cv.put(key, String.valueOf(value));
            }
        }
    }

    /**
     * Writes the cursor to the stream. Column names and row contents are saved.
     * @param cursor The cursor to write to stream.
     * @param stream The stream to write the cursor to.
     * @throws IOException If the stream can't be written properly.
     */
    public static void writeTo(final ContentValuesCursor cursor, final ObjectOutputStream stream)
            throws IOException {
        String[] columns = cursor.getColumnNames();
        stream.writeObject(columns);
        List rows = cursor.getRows();
        stream.writeInt(rows.size());
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            ContentValues row = (ContentValues) rowIterator.next();
            for (int i = 0; i < columns.length; i++) {
                stream.writeObject(row.get(columns[i]));
            }
        }
    }
}
