package com.sonyericsson.zwooshi.android.app.backend.impl.contact.cursor;

import android.content.ContentValues;
import android.database.AbstractCursor;

import java.util.List;

/**
 * Simple cursor that uses {@link ContentValues} internally for storing its data.
 */
public final class ContentValuesCursor extends AbstractCursor {

    /** Column names of available information. */
    private String[] columnNames;

    /** Rows of information for the cursor. */
    private List rows;

    /**
     * Creates a new {@link ContentValuesCursor}.
     * @param columnNames The column names of the cursor. Must not be null.
     * @param rows The rows holding the data for the cursor. Must not be null.
     */
    public ContentValuesCursor(final String[] columnNames, final List rows) {
        if (columnNames == null) {
            throw new IllegalArgumentException("columnNames must not be null.");
        }
        if (rows == null) {
            throw new IllegalArgumentException("rows must not be null.");
        }

        this.columnNames = columnNames.clone();
        this.rows = rows;
    }

    /**
     * Gets the raw rows.
     * @return The rows.
     */
    public List getRows() {
        return rows;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames.clone();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public double getDouble(final int cindex) {
        return ((ContentValues) rows.get(this.mPos)).getAsDouble(columnNames[cindex]);
    }

    @Override
    public float getFloat(final int cindex) {
        return ((ContentValues) rows.get(this.mPos)).getAsFloat(columnNames[cindex]);
    }

    @Override
    public int getInt(final int cindex) {
        return ((ContentValues) rows.get(this.mPos)).getAsInteger(columnNames[cindex]);
    }

    @Override
    public long getLong(final int cindex) {
        return ((ContentValues) rows.get(this.mPos)).getAsLong(columnNames[cindex]);
    }

    @Override
    public short getShort(final int cindex) {
        return ((ContentValues) rows.get(this.mPos)).getAsShort(columnNames[cindex]);
    }

    @Override
    public String getString(final int cindex) {
        return ((ContentValues) rows.get(this.mPos)).getAsString(columnNames[cindex]);
    }

    @Override
    public boolean isNull(final int cindex) {
        String key = columnNames[cindex];
        ContentValues row = (ContentValues) rows.get(this.mPos);
        return !row.containsKey(key) || row.get(key) == null;
    }

}
